/*
 * Runs antivirus scans through AVLEngine for a client bound over binder and relays the engine's
 * progress back to that client. Each binder method only posts a message to mHandler, so scans
 * start from handleMessage on the looper the service was created on, not on the binder thread.
 * Engine callbacks go to the IScanListener last set with setScanListener and are dropped while
 * none is set. After a scan finishes or is stopped, the listener is told and then the service
 * kills its own process.
 */
package br.com.jalvotix.protector.multiprocess.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import br.com.jalvotix.protector.utils.AVLLog;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLScanListener;

import java.util.List;

public class AVLScanService extends Service implements AVLScanListener, Handler.Callback {

	/**
	 * Message codes that handleMessage switches on; each binder entry point posts exactly one of
	 * them.
	 */
	private static final int AVL_FASTSCAN = 0;
	private static final int AVL_DEEPSCAN = 1;
	private static final int AVL_SDSCAN = 2;
	private static final int AVL_STOPSCAN = 3;

	/**
	 * Created in onCreate; every scan request goes through it.
	 */
	Handler mHandler = null;
	
	/**
	 * Written from a binder call and read in the engine callbacks; null until the client sets it.
	 */
	IScanListener mIScanListener = null;

	IAVLScanService.Stub mIBinder = new IAVLScanService.Stub() {

		@Override
		public void stopScan(boolean isShowResult) throws RemoteException {
			AVLstopScan(isShowResult);

		}

		@Override
		public void setScanListener(IScanListener iScanListener)
				throws RemoteException {
			mIScanListener = iScanListener;

		}

		@Override
		public int sdScan(List<String> sdlist) throws RemoteException {
			AVLsdScan(sdlist);
			// Returns 0 at once, as the scan has only been queued; results come through the
			// listener.
			return 0;
		}

		@Override
		public int fsatScan() throws RemoteException {
			AVLfastScan();
			return 0;
		}

		@Override
		public int deepScan() throws RemoteException {
			AVLdeepScan();
			return 0;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mIBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A Handler built here uses the looper of the thread running onCreate and passes its
		// messages to this class's handleMessage.
		mHandler = new Handler(this);
	}

	private void AVLfastScan() {
		mHandler.sendEmptyMessage(AVL_FASTSCAN);
	}

	private void AVLdeepScan() {
		mHandler.sendEmptyMessage(AVL_DEEPSCAN);
	}

	private void AVLsdScan(List<String> sdlist) {
		// The path list rides in msg.obj and is cast back in handleMessage.
		Message msg = mHandler.obtainMessage();
		msg.obj = sdlist;
		msg.what = AVL_SDSCAN;
		mHandler.sendMessage(msg);
	}

	private void AVLstopScan(boolean isShowResult) {
		Message msg = mHandler.obtainMessage();
		msg.obj = isShowResult;// 该参数表示，在停止扫描时是否显示扫描结果；
		msg.what = AVL_STOPSCAN;
		mHandler.sendMessage(msg);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case AVL_FASTSCAN:
			AVLEngine.FastScan(this, this);
			Log.i("ALERTA", "FAST SCAN SELECIONADO");
			break;

		case AVL_DEEPSCAN:
			AVLEngine.DeepScan(this, this);

			break;
		case AVL_SDSCAN:
			List<String> sdList = (List<String>) msg.obj;
			AVLEngine.SDCardScan(this, this, sdList);
			break;
		case AVL_STOPSCAN:
			// Unboxes the Boolean that AVLstopScan stored.
			boolean isShowResult = (Boolean) msg.obj;
			// The show-result flag is handed to the engine before the stop request.
			AVLEngine.setStopToResult(isShowResult);
			AVLEngine.StopScan(this);
			break;
		default:
			break;
		}
		// Returning false lets Handler run its own handleMessage as well, which does nothing here.
		return false;
	}

	@Override
	public void ScanCount(int Count) {
		// An unset listener or a RemoteException from a dead client drops this one callback, and
		// the engine keeps going. The field is read once, as a binder call may clear it meanwhile.
		IScanListener listener = mIScanListener;
		if(listener != null){
			try {
				listener.ScanCount(Count);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void ScanFinished() {
		IScanListener listener = mIScanListener;
		if(listener != null){
			try {
				listener.ScanFinished();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		// Ends this whole process right after the listener is told, so later calls on the client's
		// binder fail and a new scan has to bind again.
		Process.killProcess(Process.myPid());
	}

	@Override
	public void ScanSingleEnd(int result, String virusName, String pkgname,
			String Samplename) {
		IScanListener listener = mIScanListener;
		if(listener != null){
			try {
				listener.ScanSingleEnd(result, virusName, pkgname, Samplename);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		

	}

	@Override
	public void ScanSingleIng(String Appname, String PkgName, String SamplePath) {
		IScanListener listener = mIScanListener;
		if(listener != null){
			try {
				listener.ScanSingleIng(Appname, PkgName, SamplePath);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void ScanStart() {
		IScanListener listener = mIScanListener;
		if(listener != null){
			try {
				listener.ScanStart();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void ScanStop() {
		IScanListener listener = mIScanListener;
		if(listener != null){
			try {
				listener.ScanStop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// As in ScanFinished, a stopped scan also ends the process.
		Process.killProcess(Process.myPid());
	}

	@Override
	public void onCrash() {
		IScanListener listener = mIScanListener;
		if(listener != null){
			try {
				listener.onCrash();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AVLLog.LOGD("onStartCommand");
		// Only logs; start requests carry no scan work.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
