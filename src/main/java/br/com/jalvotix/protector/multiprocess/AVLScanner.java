/*
 * Client side of the scan service. Once connected, each scan or stop request goes straight through
 * the IAVLScanService binder. Before that, the request is recorded in mTask, AVLScanService is
 * started and bound, and the connection callback replays the request. The listener set with
 * setIScanListener is sent to the service before every scan. A stop while connected also unbinds
 * and stops the service, so the next request binds again.
 */
package br.com.jalvotix.protector.multiprocess;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import br.com.jalvotix.protector.multiprocess.service.AVLScanService;
import br.com.jalvotix.protector.multiprocess.service.IAVLScanService;
import br.com.jalvotix.protector.multiprocess.service.IScanListener;

import java.util.List;

public class AVLScanner {

    static final int TASK_FASTSCAN = 1;
    static final int TASK_DEEPSCAN = 2;
    static final int TASK_SDSCAN = 3;
    static final int TASK_STOPSCAN = 4;
    /**
     * Static, so one pending request is shared by all AVLScanner instances. onServiceConnected
     * reads it to choose which call to replay.
     */
    static int mTask = -1;

    Context mContext = null;
    Intent mIntent;

    IAVLScanService iScanService = null;
    IScanListener mIScanListener;

    AVLScannerServiceConnection asServiceConnection;
    /**
     * mIsBind records the bindService result, while mIsConnected records that the binder has
     * arrived. Requests reach the service only when connected.
     */
    private boolean mIsBind = false;
    private boolean mIsConnected = false;

    List<String> sdList;


    public AVLScanner(Context context) {
        mContext = context;
        mIntent = new Intent(mContext, AVLScanService.class);
        asServiceConnection = new AVLScannerServiceConnection();
    }

    private void doBindService() {
        if (mContext != null && (!mIsBind)) {
            // The service is started as well as bound, and bound through the application context.
            // If bindService returns false, mIsBind stays false and the next request tries again.
            mContext.startService(mIntent);
            mIsBind = mContext.getApplicationContext().bindService(mIntent,
                    asServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void doUnbindService() {
        if (mIsBind && mContext != null) {
            // Unbinds, stops the service and clears both flags. Does nothing if no bind succeeded.
            mContext.getApplicationContext().unbindService(asServiceConnection);
            mContext.stopService(mIntent);
            mIsBind = false;
            mIsConnected = false;
        }

    }

    public void setIScanListener(IScanListener iScanListener) {
        mIScanListener = iScanListener;
    }

    /**
     * Always returns 0, whether the scan was sent or binding was only started.
     */
    public int fastScan() {
        if (mIsConnected) {
            if (iScanService != null) {
                try {
                    // The listener is re-sent on every call, so a change made with
                    // setIScanListener after connecting applies to the next scan. A
                    // RemoteException is only printed.
                    iScanService.setScanListener(mIScanListener);
                    iScanService.fsatScan();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mTask = TASK_FASTSCAN;
            doBindService();
        }

        return 0;
    }

    public int deepScan() {
        if (mIsConnected) {
            if (iScanService != null) {
                try {
                    iScanService.setScanListener(mIScanListener);
                    iScanService.deepScan();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mTask = TASK_DEEPSCAN;
            doBindService();
        }

        return 0;
    }

    /**
     * Returns the service's value only when connected. While binding, the list is kept in sdList
     * for the replay and 0 is returned, as it is after a RemoteException.
     */
    public int sdScan(List<String> list) {
        int ret = 0;
        if (mIsConnected) {
            if (iScanService != null) {
                try {
                    iScanService.setScanListener(mIScanListener);
                    ret = iScanService.sdScan(list);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            sdList = list;
            mTask = TASK_SDSCAN;
            doBindService();
        }
        return ret;
    }

    public int stopScan() {
        return stopScan(true);
    }

    /**
     * Without a connection, a stop binds first so it can be delivered once connected. The replay
     * calls stopScan(), which passes true whatever value was given here.
     */
    public int stopScan(boolean isShowResult) {
        if (mIsConnected) {
            if (iScanService != null) {
                try {
                    iScanService.stopScan(isShowResult);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            doUnbindService();
        } else {
            mTask = TASK_STOPSCAN;
            doBindService();
        }

        return 0;
    }

    class AVLScannerServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIsConnected = true;
            // mIsConnected is set before the switch, so each replayed method takes its connected
            // branch and calls the service directly.
            iScanService = IAVLScanService.Stub.asInterface(service);
            // run the task that was requested before the service was bound
            switch (mTask) {
                case TASK_FASTSCAN:
                    fastScan();
                    break;
                case TASK_DEEPSCAN:
                    deepScan();
                    break;
                case TASK_SDSCAN:
                    sdScan(sdList);
                    break;
                case TASK_STOPSCAN:
                    stopScan();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the connection to the service is lost. It clears the binding, stops the
            // service and resets the flags, so the next request starts and binds it again.
            doUnbindService();
            mIsConnected = false;
            iScanService = null;
            Toast.makeText(mContext, "ScanService Disconnected!",
                    Toast.LENGTH_LONG).show();
        }
    }
}
