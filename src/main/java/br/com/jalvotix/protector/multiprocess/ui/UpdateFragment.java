/*
 * The update tab: it checks for and downloads engine and virus-database updates through AVLEngine
 * and shows engine, database and SDK versions in txt_tishi. The update button keeps its state in
 * its own label: after UpdateCheckEnd finds an engine or database update it reads download_update
 * and the next click downloads, otherwise a click runs a check when the network is up. Download
 * progress is posted to mHandler and drawn from there, and UpdateEnd clears those messages and
 * resets the label.
 */
package br.com.jalvotix.protector.multiprocess.ui;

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
		AVLUpdateCheckCallBack, AVLUpdateCallback, AVLUpdateCompleteCallback {
	/*
	 * 引擎检测更新
	 */
	Button btn_update, btn_updateUI, btn_engver, btn_libver, btn_sdkver;
	/**
	 * Single status line shared by the version buttons and the update callbacks.
	 */
	TextView txt_tishi;
	/**
	 * Built when the fragment is constructed, so it uses that thread's looper; msg.what carries
	 * the percent, e.g. progress 42 arrives as what 42 and the text ends with "42 %".
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			setUpdateText("更新开始 ，请稍候..." + msg.what + " %");
			super.handleMessage(msg);
		};
	};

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
				AVLR.layout(getActivity(), "fragment_update"), container, false);
		txt_tishi = (TextView) view.findViewById(AVLR.id(getActivity(), "txt_ts"));
		btn_update = (Button) view.findViewById(AVLR.id(
				getActivity(), "btn_update"));
		btn_updateUI = (Button) view.findViewById(AVLR.id(getActivity(), "btn_updateUI"));
		btn_engver = (Button) view.findViewById(AVLR.id(
				getActivity(), "btn_engver"));
		btn_libver = (Button) view.findViewById(AVLR.id(
				getActivity(), "btn_libver"));
		btn_sdkver = (Button) view.findViewById(AVLR.id(
				getActivity(), "btn_sdkver"));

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
		if (!isFastDoubleClick(v.getId())) {
			if (v == btn_update) {

				// The label decides the action, so it has to match the download_update string
				// exactly for a click to download.
				String text = btn_update.getText().toString();
				if (text.equals(AVLR.string(getActivity(),
						"download_update"))) {
					AVLEngine.Update(this);
				} else {
					// A check runs only when Utils reports a usable network; otherwise a toast is
					// shown.
					if (Utils.checkNetWorkEnable(getActivity())) {
						AVLEngine.CheckUpdate(this);
					} else {
						Toast.makeText(getActivity(),
								AVLR.string(getActivity(), "network_error"),
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (v == btn_updateUI) {
					// Calls the overload that takes the activity, without looking at the button
					// label or the network.
					AVLEngine.Update(getActivity(), this);
					
			} else if (v == btn_engver) {
				String engVersion = AVLEngine
						.GetEngineVersion();
				// TextUtils.isEmpty treats null and "" alike, so either shows the failure string.
				if (!TextUtils.isEmpty(engVersion)) {
					engVersion = new StringBuffer(AVLR.string(getActivity(),
							"eng_version")).append(":")
							.append(engVersion).toString();
					setUpdateText(engVersion);
				} else {
					setUpdateText(AVLR.string(getActivity(),
							"eng_version_fail"));
				}
			} else if (v == btn_libver) {
				String libVersion = AVLEngine
						.GetVirusDatabaseVersion();
				if (!TextUtils.isEmpty(libVersion)) {
					libVersion = new StringBuffer(AVLR.string(getActivity(),
							"lib_version")).append(":")
							.append(libVersion).toString();
					setUpdateText(libVersion);
				} else {
					setUpdateText(AVLR.string(getActivity(),
							"lib_version_fail"));
				}
			} else if (v == btn_sdkver) {
				String SDKVersion = AVLEngine.GetOpenSDKVersion();
				// Shown as returned, without a label prefix.
				setUpdateText(SDKVersion);
			}
		}
	}

	/**
	 * 防止双击
	 */
	private boolean isFastDoubleClick(int id) {
		boolean isFastDoubleClick = false;
		if (ClickUtils.isFastDoubleClick(id, 500)) {
			Toast.makeText(getActivity(),
					AVLR.string(getActivity(), "repeat_click_tip"), Toast.LENGTH_SHORT).show();
			isFastDoubleClick = true;
		}
		return isFastDoubleClick;
	}

	// 设置更新提示文字
	private void setUpdateText(String msg) {
		txt_tishi.setText(msg);
	}

	@Override
	public void UpdateComplete(int result) {

	}

	@Override
	public void UpdateEnd(int result) {
		// Drops queued progress messages so a late percent can't overwrite the final result text.
		mHandler.removeCallbacksAndMessages(null);
		AVLLog.LOGD("UpdateEnd result " + result);
		// After the fragment is detached getActivity is null and the screen is left as is.
		if (getActivity() != null) {
			btn_update.setText(AVLR.string(getActivity(), "update"));
			// A positive result shows success and a negative one failure; 0 leaves the last text,
			// e.g. the last progress percent.
			if (result > 0) {
				setUpdateText(AVLR.string(getActivity(),
						"update_success"));
			} else if (result < 0) {
				setUpdateText(AVLR.string(getActivity(),
						"update_fail"));
			}
		}
	}

	@Override
	public void UpdateStart() {
	}

	@Override
	public void UpdateCheckStart() {
		if (getActivity() != null) {
			setUpdateText(AVLR.string(getActivity(), "checking"));
		}
	}

	@Override
	public void UpdateProgress(int progress) {
		AVLLog.LOGD("progress " + progress);
		// The progress value becomes the message code read by mHandler.
		mHandler.sendEmptyMessage(progress);
	}

	@Override
	public void UpdateCheckEnd(AVLCheckUpdate checkUpdate) {
		// With a null result, or once the fragment is detached, nothing changes, and the text
		// stays at checking.
		if (checkUpdate != null && getActivity() != null) {
			CheckInfoUnit checkInfoUnit = Utils.checkUpdateAnaly(
					getActivity(), checkUpdate);

			// The text comes from CheckInfoUnit's toString, built by Utils.checkUpdateAnaly from
			// the check result.
			setUpdateText(checkInfoUnit.toString());
			// An update for either the engine or the virus database switches the button to
			// download mode; with neither it returns to the check label.
			if (checkInfoUnit.engineVersionInfo.isCheckUpdate
					|| checkInfoUnit.virusVersionInfo.isCheckUpdate) {
				btn_update
						.setText(AVLR.string(getActivity(),
								"download_update"));

			} else {
				btn_update.setText(AVLR.string(getActivity(), "update"));
			}
		}
	}


}
