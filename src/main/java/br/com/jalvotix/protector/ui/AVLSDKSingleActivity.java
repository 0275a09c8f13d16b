/*
 * Builds a tabbed screen whose resources are looked up by name through AVLR; the string array
 * "title" supplies page titles to TabContentAdapter, and the tab indicator is bound to the
 * ViewPager that shows the pages.
 */
package br.com.jalvotix.protector.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import br.com.jalvotix.protector.utils.AVLR;
import br.com.jalvotix.protector.widget.TabPageIndicator;

public class AVLSDKSingleActivity extends FragmentActivity {

	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as the context for every AVLR lookup below.
		context = this;
		setContentView(AVLR.layout(context,"activity_avlsdk"));

		TabPageIndicator tab = (TabPageIndicator) findViewById(AVLR.id(context,"tab_title"));
		ViewPager vp = (ViewPager) findViewById(AVLR.id(context,"vp_content"));
		String[] title = getResources().getStringArray(AVLR.itemId(context,"array", "title"));

		TabContentAdapter adapter = new TabContentAdapter(getSupportFragmentManager(), title,this);
		vp.setAdapter(adapter);
		tab.setViewPager(vp);
	}
}
