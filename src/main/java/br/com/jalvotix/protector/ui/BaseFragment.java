/*
 * Base for the pager's pages; newInstance picks the subclass by position, 0 for scan and 1 for
 * update, and stores that position in the arguments.
 */
package br.com.jalvotix.protector.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	int mpos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 1 when no arguments were set.
		mpos = getArguments() != null ? getArguments().getInt("pos") : 1;
	}

	public static BaseFragment newInstance(int pos){
		
		BaseFragment fragment = null;
		
		switch (pos) {
		case 0:
			fragment = new ScanFragment();
			break;
		case 1:
			fragment = new UpdateFragment();
			break;
		}
		
		Bundle bundle = new Bundle();
		bundle.putInt("pos", pos);
		fragment.setArguments(bundle);
		return fragment;
	}
}
