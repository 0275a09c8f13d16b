/*
 * Receives scan progress from the service over binder and forwards it to an AVLScanListener on the
 * handler's thread. Each IScanListener method packs its arguments into a Message, either in arg1
 * or in a Bundle with fixed keys, and posts it. handleMessage unpacks the message by its what code
 * and calls the matching AVLScanListener method.
 */
package br.com.jalvotix.protector.multiprocess;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import br.com.jalvotix.protector.multiprocess.service.IScanListener;

import com.cyroza.engine.AVLScanListener;

public class ScanListener extends IScanListener.Stub implements Handler.Callback {
    AVLScanListener mAvlScanListener;
    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that constructs
     * this listener; constructing it on a thread with no Looper throws. Binder calls come in on
     * binder threads, and this handler moves them onto that thread.
     */
    Handler mHandler = new Handler(this);

    /**
     * Message what codes. Each is sent by one IScanListener method and handled by one case below.
     */
    static final int SCANSTART = 0;
    static final int SCANCOUNT = 1;
    static final int SCANSINGLEING = 2;
    static final int SCANSINGLEEND = 3;
    static final int SCANSTOP = 4;
    static final int SCANFINISHED = 5;
    static final int SCANCRASH = 6;

    public ScanListener(AVLScanListener avlScanListener) {
        mAvlScanListener = avlScanListener;
    }

    @Override
    public boolean handleMessage(Message msg) {

        // With no listener, every message is dropped.
        if (mAvlScanListener == null) {
            return false;
        }

        switch (msg.what) {
            case SCANSTART:
                mAvlScanListener.ScanStart();
                break;
            case SCANCOUNT:
                int count = msg.arg1;
                mAvlScanListener.ScanCount(count);
                break;
            case SCANSINGLEING:
                // Keys must match those written in ScanSingleIng; a missing key yields null.
                Bundle b2 = msg.getData();
                String appname = b2.getString("appname");
                String pkgname = b2.getString("pkgname");
                String path = b2.getString("path");
                mAvlScanListener.ScanSingleIng(appname, pkgname, path);
                break;
            case SCANSINGLEEND:
                Bundle b = msg.getData();
                // getInt gives 0 if "result" is absent. The keys must match those written in
                // ScanSingleEnd.
                int result = b.getInt("result");
                String virusname = b.getString("virusname");
                String pkgname1 = b.getString("pkgname");
                String samplename = b.getString("samplename");
                mAvlScanListener.ScanSingleEnd(result, virusname, pkgname1,
                        samplename);
                break;
            case SCANSTOP:
                mAvlScanListener.ScanStop();
                break;
            case SCANFINISHED:
                mAvlScanListener.ScanFinished();
                break;
            case SCANCRASH:
                mAvlScanListener.onCrash();
                break;

        }

        // Unknown codes do nothing. Returning false lets Handler also call its own handleMessage,
        // which does nothing for a plain Handler.
        return false;
    }

    @Override
    public void ScanStart() throws RemoteException {
        // Only posts, so the binder call returns without waiting for the listener to run.
        mHandler.sendEmptyMessage(SCANSTART);
    }

    @Override
    public void ScanCount(int Count) throws RemoteException {
        // obtainMessage takes a pooled Message already targeted at mHandler. The count travels in
        // arg1 with no Bundle.
        Message message = mHandler.obtainMessage();
        message.arg1 = Count;
        message.what = SCANCOUNT;
        mHandler.sendMessage(message);
    }

    @Override
    public void ScanSingleIng(String Appname, String PkgName, String SamplePath)
            throws RemoteException {
        // A new Bundle for each call carries the three strings under the keys read back in the
        // SCANSINGLEING case.
        Message message = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("appname", Appname);
        bundle.putString("pkgname", PkgName);
        bundle.putString("path", SamplePath);
        message.setData(bundle);
        message.what = SCANSINGLEING;
        mHandler.sendMessage(message);
    }

    @Override
    public void ScanSingleEnd(int result, String virusName, String pkgname,
                              String Samplename) throws RemoteException {
        // The int result travels next to three strings, read back in the SCANSINGLEEND case.
        Message message = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("result", result);
        bundle.putString("virusname", virusName);
        bundle.putString("pkgname", pkgname);
        bundle.putString("samplename", Samplename);
        message.setData(bundle);
        message.what = SCANSINGLEEND;
        mHandler.sendMessage(message);
    }

    @Override
    public void ScanStop() throws RemoteException {
        // Stop, finish and crash carry no data, only their what code.
        mHandler.sendEmptyMessage(SCANSTOP);
    }

    @Override
    public void ScanFinished() throws RemoteException {
        mHandler.sendEmptyMessage(SCANFINISHED);
    }

    @Override
    public void onCrash() throws RemoteException {
        mHandler.sendEmptyMessage(SCANCRASH);
    }

}
