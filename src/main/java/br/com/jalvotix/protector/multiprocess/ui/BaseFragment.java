/*
 * Base for the tab pages: newInstance picks ScanFragment for position 0 and UpdateFragment for 1
 * and stores the position under "pos", which onCreate reads back into mpos.
 */
package br.com.jalvotix.protector.multiprocess.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	int mpos;

	public static BaseFragment newInstance(int pos) {
		BaseFragment df = null;
		switch (pos) {
		case 0:
			df = new ScanFragment();
			break;
		case 1:
			df = new UpdateFragment();
			break;
		default:
			break;
		}

		Bundle b = new Bundle();
		b.putInt("pos", pos);
		df.setArguments(b);
		return df;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments mpos falls back to 1.
		mpos = getArguments() != null ? getArguments().getInt("pos") : 1;
	}

}
