/*
 * Shows a toast when a package is installed, runs the engine's install scan on that package, and
 * shows the engine-built result view in a system-level dialog when the scan ends with a nonzero
 * result. The dialog is kept in mNewInstallDialog so the uninstall and ignore actions of the
 * result callback can dismiss it. Those actions can only come from a view built in installScanEnd,
 * so they run after the dialog exists.
 */
package br.com.jalvotix.protector.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import br.com.jalvotix.protector.utils.AVLLog;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLInstallScanListener;
import com.cyroza.engine.AVLScanResultCallback;
import com.cyroza.engine.ui.widget.NewInstallShow;

public class NewInstallAppReceiver extends BroadcastReceiver {

    String TAG = "INSTALAÇÃO - RECEIVER";
    String MESSAGE = "3SEC Antivírus Scan";
    /**
     * Set only in installScanEnd and null until a scan reports a nonzero result; the null checks
     * in the callbacks cover the case where no dialog was shown.
     */
    NewInstallShow mNewInstallDialog;

    /**
     * Passed to getInstallScanView, so the actions offered in that view call back into this
     * object.
     */
    AVLScanResultCallback mAvlScanResultCallback = new AVLScanResultCallback() {

        @Override
        public boolean doUninstall(String packageName, String apkPath, String virusName) {
            // Only dismisses the dialog and returns false; nothing in this method removes the
            // package.
            if (mNewInstallDialog != null) {
                mNewInstallDialog.dismiss();
            }
            return false;
        }

        @Override
        public void doIgnore() {

            if (mNewInstallDialog != null) {
                mNewInstallDialog.dismiss();
            }

        }

        @Override
        public void ScanResult(int total, int virus) {

        }
    };

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Any other broadcast action is ignored.
                if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                    Toast.makeText(context, MESSAGE, Toast.LENGTH_LONG).show();
                    // strip the "package:" prefix of the data URI
                    String pkgName = intent.getDataString().substring(8);
                    //新安装检测结果回调者

                    int nInstallRet = AVLEngine.InstallScan(context, pkgName, new AVLInstallScanListener() {
                        @Override
                        public void installScanSart(String pkgName, String apkPath) {
                            AVLLog.LOGD("installScanSart pkgName " + pkgName + " filePath " + apkPath);
                        }

                        @Override
                        public void installScanEnd(int result, Bundle bundle) {

                            AVLLog.LOGD("result " + result + " data " + bundle);

                            // A result of 0 shows no dialog; any other value, negative ones
                            // included, asks the engine for a view.
                            if (result != 0) {
                                View view = AVLEngine.getInstallScanView(context, bundle, mAvlScanResultCallback);
                                if (view != null) {
                                    mNewInstallDialog = new NewInstallShow(context);
                                    mNewInstallDialog.addview(view);
                                    mNewInstallDialog.getWindow().setType(
                                            WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG
                                    );
                                    // This second setType replaces the TYPE_SYSTEM_DIALOG set just
                                    // before, so the window is shown as TYPE_SYSTEM_ALERT.
                                    mNewInstallDialog.getWindow().setType(
                                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT

                                    );
                                    mNewInstallDialog.show();
                                }
                            }
                        }
                    });
                    // Prints the return code of InstallScan itself, which is separate from the
                    // result later passed to installScanEnd.
                    System.out.println("onReceive:" + nInstallRet);
                }
            }
        }
    }

}
