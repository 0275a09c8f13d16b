/*
 * One button checks for or downloads engine and virus database updates, another runs the engine's
 * own update screen, and three show engine, virus database and SDK versions. The label of
 * btn_update doubles as state. UpdateCheckEnd switches it to the download text when either part
 * needs updating, the next click then calls Update instead of CheckUpdate, and UpdateEnd sets it
 * back. Progress reaches the status text through mHandler, whose pending messages UpdateEnd
 * clears.
 */
package br.com.jalvotix.protector.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalvotix.protector.info.CheckInfoUnit;
import br.com.jalvotix.protector.utils.AVLLog;
import br.com.jalvotix.protector.utils.AVLR;
import br.com.jalvotix.protector.utils.ClickUtils;
import br.com.jalvotix.protector.utils.Utils;

import com.cyroza.engine.AVLCheckUpdate;
import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLUpdateCallback;
import com.cyroza.engine.AVLUpdateCheckCallBack;
import com.cyroza.engine.AVLUpdateCompleteCallback;

public class UpdateFragment extends BaseFragment implements View.OnClickListener, 
															AVLUpdateCheckCallBack, 
															AVLUpdateCallback, 
															AVLUpdateCompleteCallback {

	
	Button btn_update;
	Button btn_updateUI;
	
	Button btn_engver;
	Button btn_libver;
	Button btn_sdkver;
	
	TextView txt_tishi;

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
		View view = inflater.inflate(AVLR.layout(getActivity(),"fragment_update"), container, false);
		txt_tishi = (TextView) view.findViewById(AVLR.id(getActivity(),"txt_ts"));
		btn_update = (Button) view.findViewById(AVLR.id(getActivity(),"btn_update"));
		btn_updateUI = (Button) view.findViewById(AVLR.id(getActivity(),"btn_updateUI"));
		btn_engver = (Button) view.findViewById(AVLR.id(getActivity(),"btn_engver"));
		btn_libver = (Button) view.findViewById(AVLR.id(getActivity(),"btn_libver"));
		btn_sdkver = (Button) view.findViewById(AVLR.id(getActivity(),"btn_sdkver"));

		btn_update.setOnClickListener(this);
		btn_updateUI.setOnClickListener(this);
		
		btn_engver.setOnClickListener(this);
		btn_libver.setOnClickListener(this);
		btn_sdkver.setOnClickListener(this);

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
	}
	
	@Override
	public void onClick(View v) {
		if(isFastDoubleClick(v.getId()))
		{
			return;
		}
		
		if(v==btn_update)
		{
			String buttUpdate = btn_update.getText().toString();
		
			// The comparison is against the resolved string, so it matches only after
			// UpdateCheckEnd has set the label from the same "download_update" resource.
			if (buttUpdate.equals(AVLR.string(getActivity(),"download_update"))) {

				AVLEngine.Update(this);
	
			} else {

				// A check starts only when Utils reports the network available; otherwise a toast
				// is shown and the label stays as it was.
				if(Utils.checkNetWorkEnable(getActivity()))
				{
					
					AVLEngine.CheckUpdate(this);
					
				}
				else
				{
					Toast.makeText(getActivity(),
							AVLR.string(getActivity(),"network_error"), Toast.LENGTH_SHORT).show();
				}
		
			}
		}
		else if(v==btn_updateUI)
		{
			// This overload takes the activity, and its return code is only logged.
			int nUpdate = AVLEngine.Update(getActivity(),this);
			AVLLog.LOGD("AVLEngine.Update with ui::"+nUpdate);
		}
		else if(v==btn_engver)
		{
			String engver = AVLEngine.GetEngineVersion();
			// A null or empty version shows the failure text instead of a bare label.
			if(!TextUtils.isEmpty(engver)){
				engver = new StringBuffer(AVLR.string(getActivity(),"eng_version")).append(":")
						.append(engver).toString();
				setUpdateText(engver);
			}
			else
			{
				setUpdateText(AVLR.string(getActivity(),"eng_version_fail"));
			}
		}
		else if(v==btn_libver)
		{
			String libver = AVLEngine.GetVirusDatabaseVersion();
			if(!TextUtils.isEmpty(libver)){
				libver = new StringBuffer(AVLR.string(getActivity(),"lib_version")).append(":")
						.append(libver).toString();
				setUpdateText(libver);
			}
			else
			{
				setUpdateText(AVLR.string(getActivity(),"lib_version_fail"));
			}
			
		}
		else if(v==btn_sdkver)
		{
			// Shown as returned, with no label and no empty check.
			String sdkver = AVLEngine.GetOpenSDKVersion();
			
			setUpdateText(sdkver);
		}
	}
	
	private boolean isFastDoubleClick(int id) {
	    if (ClickUtils.isFastDoubleClick(id,500)) {
	        Toast.makeText(getActivity(),
					AVLR.string(getActivity(),"repeat_click_tip"), Toast.LENGTH_SHORT).show();
	        return true;
	    }
	    return false;
	}
	
	private void setUpdateText(String sz)
	{
		txt_tishi.setText(sz);
	}
	
	/**
	 * Created with no explicit Looper, so it handles messages on the thread that builds the
	 * fragment, whatever thread sends them.
	 */
	@SuppressLint("HandlerLeak") 
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The progress value travels as msg.what, so a progress of 42 shows as the status text
			// followed by "42 %".
			int percent = msg.what;
			setUpdateText("更新开始 ，请稍候..."+percent +" %");
			super.handleMessage(msg);			
		}
		
	};
	
	
	@Override
	public void UpdateComplete(int result) {
	}


	@Override
	public void UpdateEnd(int result) {
		// Clearing every pending message first keeps a queued progress message from overwriting
		// the final result text set below.
		mHandler.removeCallbacksAndMessages(null);

		AVLLog.LOGD("UpdateEnd result "+result);
		
		// After the fragment is detached getActivity is null and the screen is left as is.
		if(getActivity()!=null)
		{
			btn_update.setText(AVLR.string(getActivity(),"update"));

			// A result of 0 changes only the button label and leaves the status text as it was.
			if(result>0)
			{
				setUpdateText(AVLR.string(getActivity(),"update_success"));
			}
			else if(result<0)
			{
				setUpdateText(AVLR.string(getActivity(),"update_fail"));
			}
		}
	}

	@Override
	public void UpdateStart() {
	}

	@Override
	public void UpdateCheckStart() {
		if(getActivity()!=null)
		{
			setUpdateText(AVLR.string(getActivity(),"checking"));
		}
	}

	@Override
	public void UpdateProgress(int progress) {
		AVLLog.LOGD("progress "+progress);
		// Sent through the handler rather than set directly, so the text view is updated on the
		// handler's thread.
		mHandler.sendEmptyMessage(progress);
	}

	@Override
	public void UpdateCheckEnd(AVLCheckUpdate checkUpdate) {
		// A null check result changes nothing, nor does one that comes after the fragment is
		// detached.
		if(checkUpdate!=null&&getActivity()!=null)
		{	
			CheckInfoUnit checkInfoUnit = Utils.checkUpdateAnaly(getActivity(),checkUpdate);
			setUpdateText(checkInfoUnit.toString());
			
			// The download label appears when either the engine or the virus database reports an
			// update; otherwise the plain update label is restored.
			if(checkInfoUnit.engineVersionInfo.isCheckUpdate
				||checkInfoUnit.virusVersionInfo.isCheckUpdate)
			{
				btn_update.setText(AVLR.string(getActivity(),"download_update"));
			}
			else
			{
				btn_update.setText(AVLR.string(getActivity(),"update"));
			}
		}
	}
}
