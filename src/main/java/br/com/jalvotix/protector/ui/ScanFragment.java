/*
 * Its buttons start fast, deep or external-storage scans through AVLEngine with this fragment as
 * listener, stop a scan, or open the white list. Engine callbacks update the status text and the
 * isScanning flag. The back-key handler reads that flag to choose between asking to stop the scan
 * and closing the activity. Each click first passes a repeated-click guard keyed by view id.
 */
package br.com.jalvotix.protector.ui;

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

import br.com.jalvotix.protector.utils.AVLLog;
import br.com.jalvotix.protector.utils.AVLR;
import br.com.jalvotix.protector.utils.ClickUtils;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLScanListener;
import com.cyroza.engine.ui.WhiteListActivity;

import java.util.ArrayList;
import java.util.List;

public class ScanFragment extends BaseFragment implements View.OnClickListener,
														AVLScanListener
{
	Button btn_fastscan;
	Button btn_deepscan;
	Button btn_sdscan;
	Button btn_stopscan;
	Button btn_whitelist;

	TextView txt_Scan;

	/**
	 * Set true by the first ScanSingleIng and false by ScanFinished or ScanStop, so it stays false
	 * between ScanStart and the first item scanned.
	 */
	boolean isScanning = false;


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

		View view = inflater.inflate(AVLR.layout(getActivity(),"fragment_scan"), container, false);

		txt_Scan = (TextView) view.findViewById(AVLR.id(getActivity(),"txt_ts"));
		btn_fastscan = (Button) view.findViewById(AVLR.id(getActivity(),"btn_fastscan"));
		btn_deepscan = (Button) view.findViewById(AVLR.id(getActivity(),"btn_deepscan"));
		btn_sdscan = (Button) view.findViewById(AVLR.id(getActivity(),"btn_sdscan"));
		btn_stopscan = (Button) view.findViewById(AVLR.id(getActivity(),"btn_stopscan"));
		btn_whitelist = (Button) view.findViewById(AVLR.id(getActivity(),"btn_whitelist"));
		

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
		// The view must be focusable and focused for its key listener to receive the back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Only the release of Back is handled, so a single press acts once rather than on
				// both down and up.
				if(event.getAction() == KeyEvent.ACTION_UP&&keyCode == KeyEvent.KEYCODE_BACK ) {

					AVLLog.LOGD("isScanning " +isScanning);

					if(isScanning)
					{
						Dialog();
					}
					else
					{
						getActivity().finish();
					}
					// Returning true consumes the key so the activity does not also handle Back.
					flag = true;

				}		
				return flag;
			}
			
		});	
	}

	@Override
	public void onClick(View v) {
		int retValue = -1;
		// A repeat click on the same id within the 500 window shows a tip and does nothing else.
		if(isFastDoubleClick(v.getId()))
		{
			return;
		}
		
		if(v==btn_fastscan)
		{
			retValue = AVLEngine.FastScan(getActivity(), this);
			AVLLog.LOGD("AVLEngine.FastScan::"+retValue);
		}
		else if(v==btn_deepscan)
		{
			retValue = AVLEngine.DeepScan(getActivity(), this);
			AVLLog.LOGD("AVLEngine.DeepScan::"+retValue);
		}
		else if(v==btn_sdscan)
		{
			String strpath = null;

		 	List<String> arr = new ArrayList<String>();

			// getSDPath returns null when storage is not mounted, and TextUtils.isEmpty treats
			// null as empty, so that case takes the toast branch.
			strpath = getSDPath();
			
			if(!TextUtils.isEmpty(strpath))
			{	
				arr.add(strpath);

				// The list holds the single root path returned by getSDPath.
				retValue = AVLEngine.SDCardScan(getActivity(), this,arr);
				AVLLog.LOGD("AVLEngine.SDCardScan::"+retValue);
			}
			else
			{
				Toast.makeText(getActivity(),
						AVLR.string(getActivity(),"sdcard_no_exists"), Toast.LENGTH_SHORT).show();
			}
		}
		else if(v==btn_stopscan)
		{
			AVLEngine.StopScan(getActivity());
			AVLLog.LOGD("AVLEngine.SDCardScan");
		}
		else if(v==btn_whitelist)
		{
			Intent intent = new Intent(getActivity(), WhiteListActivity.class);
			startActivity(intent);
			AVLLog.LOGD("go to WhiteListActivity");
		}
	}
	
	private boolean isFastDoubleClick(int id) {
	    if (ClickUtils.isFastDoubleClick(id,500)) {
	        Toast.makeText(getActivity(), AVLR.string(getActivity(),"repeat_click_tip"), Toast.LENGTH_SHORT).show();
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Returns the external storage root as a string only when its state is MEDIA_MOUNTED,
	 * otherwise null.
	 */
	private String getSDPath(){
		
		//判断SD卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
		AVLLog.LOGD("sdCardExist " +sdCardExist);
        //获取根目录
        String sdDir = null;
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory().toString();
		}
		return sdDir;
	}
	
	private void setScanText(String msg)
	{
		txt_Scan.setText(msg);
	}

	@Override
	public void ScanStart() {
		// Callbacks can arrive after the fragment is detached, when getActivity is null; the text
		// update is then skipped.
		if(getActivity()!=null)
		{
			setScanText(AVLR.string(getActivity(),"scan_start"));	
		}
	}

	@Override
	public void ScanCount(int count) {
		AVLLog.LOGD("count::"+count);
	}

	@Override
	public void ScanSingleIng(String appname, String pkgname, String path) {
		isScanning = true;
		if(getActivity()!=null)
		{
			// Builds the scanning label, a colon and the app name, for example "label:Name"; when
			// appname is null or empty the file path is used instead.
			StringBuffer sb = new StringBuffer(AVLR.string(getActivity(),"scan_ing"));
			sb.append(":");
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
		// ScanFinished and ScanStop both clear the flag, so Back then closes the activity without
		// a prompt.
		isScanning =false;
		if(getActivity()!=null)
		{
			setScanText(AVLR.string(getActivity(),"scan_finish"));	
		}
	}

	@Override
	public void ScanStop() {
		isScanning =false;
		if(getActivity()!=null)
		{
			setScanText(AVLR.string(getActivity(),"scan_stop"));	
		}
	}


	@Override
	public void onCrash() {
		AVLLog.LOGE("Scan onCrash");		
	}

	/**
	 * Asks whether to stop the running scan; OK calls setStopToResult(false) before StopScan, and
	 * Cancel only closes the dialog.
	 */
	private void Dialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setMessage(AVLR.string(getActivity(),"stop_scan_msg"));
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AVLEngine.setStopToResult(false);
				AVLEngine.StopScan(getActivity());
			}
		});
		dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}

}
