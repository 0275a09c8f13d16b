/*
 * The scan tab: its buttons start a fast, deep or SD-card scan, stop a scan or open the white
 * list, and scan events come back to this fragment's AVLScanListener methods, which update the
 * status text. isScanning tracks a running scan and decides whether Back asks before leaving.
 * Clicks that ClickUtils reports as repeats within 500 ms are dropped with a toast.
 */
package br.com.jalvotix.protector.multiprocess.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalvotix.protector.multiprocess.AVLScanner;
import br.com.jalvotix.protector.multiprocess.ScanListener;
import br.com.jalvotix.protector.utils.AVLR;
import br.com.jalvotix.protector.utils.ClickUtils;

import com.cyroza.engine.AVLScanListener;
import com.cyroza.engine.ui.WhiteListActivity;

import java.util.ArrayList;
import java.util.List;

public class ScanFragment extends BaseFragment implements View.OnClickListener,
		AVLScanListener {

	AVLScanner mAVLScanner;
	ScanListener mIScanListener;
	/**
	 * Set by ScanSingleIng rather than ScanStart, so Back pressed before the first item is
	 * reported closes the activity without asking; cleared by ScanFinished and ScanStop.
	 */
	boolean isScanning = false;
	TextView txt_Scan;
	Button btn_fastscan, btn_deepscan, btn_sdscan, btn_stopscan, btn_whitelist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAVLScanner = new AVLScanner(getActivity());
		// The scanner gets a ScanListener built around this fragment, which is how scan events
		// reach the callbacks below.
		mIScanListener = new ScanListener(this);
		mAVLScanner.setIScanListener(mIScanListener);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				AVLR.layout(getActivity(), "fragment_scan"), container, false);

		txt_Scan = (TextView) view.findViewById(AVLR.id(getActivity(), "txt_ts"));
		
		btn_fastscan = (Button) view.findViewById(AVLR.id(getActivity(), "btn_fastscan"));
		btn_deepscan = (Button) view.findViewById(AVLR.id(getActivity(), "btn_deepscan"));
		btn_sdscan = (Button) view.findViewById(AVLR.id(getActivity(), "btn_sdscan"));
		btn_stopscan = (Button) view.findViewById(AVLR.id(getActivity(), "btn_stopscan"));
		btn_whitelist = (Button) view.findViewById(AVLR.id(getActivity(), "btn_whitelist"));
		
		btn_fastscan.setOnClickListener(this);
		btn_deepscan.setOnClickListener(this);
		btn_sdscan.setOnClickListener(this);
		btn_stopscan.setOnClickListener(this);
		btn_whitelist.setOnClickListener(this);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view has to be focusable in touch mode and hold focus, or its key listener gets no
		// key events.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isKey = false;
				// Only the release of Back is consumed; the press returns false and passes on.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					isKey = true;
					// While scanning, Back shows the stop dialog instead of closing.
					if (isScanning) {
						Dialog();
					} else {
						getActivity().finish();
					}
				}
				return isKey;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (!isFastDoubleClick(v.getId())) {
			if (v == btn_fastscan) {
				mAVLScanner.fastScan();
			} else if (v == btn_deepscan) {
				mAVLScanner.deepScan();
			} else if (v == btn_sdscan) {
				// Scans a one-element list holding the primary external storage root; when storage
				// is not mounted getSDPath returns null and only a toast is shown.
				List<String> list = new ArrayList<String>();
				String sdpath = getSDPath();
				if (!TextUtils.isEmpty(sdpath)) {
					list.add(sdpath);
					mAVLScanner.sdScan(list);
				} else {
					Toast.makeText(getActivity(),AVLR.string(getActivity(), "sdcard_no_exists"),
							Toast.LENGTH_SHORT).show();
				}
			} else if (v == btn_stopscan) {
				mAVLScanner.stopScan();
			} else if (v == btn_whitelist) {
				startActivity(new Intent(getActivity(), WhiteListActivity.class));
			}
		}

	}

	/**
	 * 防止双击
	 */
	private boolean isFastDoubleClick(int id) {
		boolean isFastDoubleClick = false;
		// On true the toast is shown and onClick ignores the click.
		if (ClickUtils.isFastDoubleClick(id, 500)) {
			Toast.makeText(getActivity(),
					AVLR.string(getActivity(), "repeat_click_tip"), Toast.LENGTH_SHORT).show();
			isFastDoubleClick = true;

		}
		return isFastDoubleClick;
	}

	/**
	 * 获取SD卡路径
	 */
	private String getSDPath() {
		String sdpath = null;
		// Any state other than MEDIA_MOUNTED, including a read-only mount, leaves the path null.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdpath = Environment.getExternalStorageDirectory().toString();
		}
		return sdpath;
	}

	// 设置扫描提示文字
	private void setScanText(String msg) {
		txt_Scan.setText(msg);
	}

	@Override
	public void ScanStart() {
		// When the fragment is detached getActivity is null and the text update is skipped, as
		// AVLR needs a context.
		if (getActivity() != null) {
			setScanText(AVLR.string(getActivity(), "scan_start"));
		}

	}

	@Override
	public void ScanCount(int count) {

	}

	@Override
	public void ScanSingleIng(String appname, String pkgname, String path) {
		// Set on every reported item, so the flag turns true at the first one.
		isScanning = true;
		System.out.println("appname::" + appname);

		if (getActivity() != null) {

			StringBuffer sb = new StringBuffer(AVLR.string(getActivity(),
					"scan_ing"));
			sb.append(":");
			// Shows the app name when there is one, else the path: an empty appname with path
			// /a.apk gives the scan_ing text followed by ":/a.apk".
			if (!TextUtils.isEmpty(appname)) {
				setScanText(sb.append(appname).toString());
			} else {
				setScanText(sb.append(path).toString());
			}

		}
	}

	@Override
	public void ScanSingleEnd(int result, String virusname, String pkgname,
			String Samplename) {
	}

	@Override
	public void ScanFinished() {
		// Clearing this lets Back close the activity again.
		isScanning = false;
		if (getActivity() != null) {
			setScanText(AVLR.string(getActivity(), "scan_finish"));
		}

	}

	@Override
	public void ScanStop() {
		isScanning = false;
		if (getActivity() != null) {
			setScanText(AVLR.string(getActivity(), "scan_stop"));
		}
	}

	@Override
	public void onCrash() {

	}

	// 停止扫描提示框
	private void Dialog() {
		if (getActivity() != null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setMessage(AVLR
					.string(getActivity(), "stop_scan_msg"));
			dialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Passes false as the stop request's show-result flag.
							mAVLScanner.stopScan(false);
						}
					});
			dialog.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.create().show();
		}
	}

}
