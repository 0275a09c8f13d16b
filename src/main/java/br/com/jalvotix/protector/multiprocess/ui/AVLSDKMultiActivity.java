/*
 * Shows a tabbed screen: a ViewPager paged by TabContentAdapter, with one tab per entry of the
 * "title" string array, tied to a TabPageIndicator so tabs and pages follow each other. Layout,
 * views and the array are looked up by name through AVLR.
 */
package br.com.jalvotix.protector.multiprocess.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import br.com.jalvotix.protector.utils.AVLR;
import br.com.jalvotix.protector.widget.TabPageIndicator;

public class AVLSDKMultiActivity extends FragmentActivity {
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(AVLR.layout(context, "activity_avlsdk"));
		TabPageIndicator tab = (TabPageIndicator) findViewById(AVLR.id(context,
				"tab_title"));
		ViewPager vp = (ViewPager) findViewById(AVLR.id(context, "vp_content"));

		String[] title = getResources().getStringArray(
				AVLR.itemId(context, "array", "title"));

		vp.setAdapter(new TabContentAdapter(getSupportFragmentManager(), title,
				this));

		tab.setViewPager(vp);

	}
}
