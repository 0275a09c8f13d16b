/*
 * Scans the external storage root and shows the progress in one text label. Tapping start checks
 * that storage is mounted, then calls AVLEngine.SDCardScan with a one-element path list and this
 * fragment as the listener; if storage is not mounted, a toast is shown instead. The engine
 * callbacks update the label and the isScanning flag, and that flag decides whether Back leaves
 * the screen or opens the stop dialog that calls AVLEngine.StopScan. onCreate also builds an
 * AVLScanner with a ScanListener that wraps this fragment. Ad loading and the interstitial close
 * handler that starts a scan work the same way as on the quick-scan screen.
 */
package br.com.jalvotix.protector.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalvotix.protector.R;
import br.com.jalvotix.protector.multiprocess.AVLScanner;
import br.com.jalvotix.protector.multiprocess.ScanListener;
import br.com.jalvotix.protector.utils.AVLLog;
import br.com.jalvotix.protector.utils.AVLR;
import br.com.jalvotix.protector.utils.ClickUtils;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLScanListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the click handler for its own buttons and as the AVLScanListener passed to
 * SDCardScan.
 */
public class SdscanFragment extends Fragment implements View.OnClickListener, AVLScanListener {

    /**
     * Tag para debug
     */
    private static String TAG = "SDSCAN";
    View rootView;
    Button btn_sdscan;
    Button btn_stop;
    TextView txt_Scan;
    /**
     * Becomes true only when the first scanned item is reported, and false again on finish or
     * stop.
     */
    boolean isScanning = false;

    private NativeExpressAdView mNativeExpressAdView;
    private boolean mostraBanner = false;

    InterstitialAd mInterstitialAd;

    ScanListener mIScanListener;
    /**
     * Built in onCreate, before any view exists. The scan started from this screen goes through
     * AVLEngine, not through this object.
     */
    AVLScanner mAVLScanner;

    // #### overrides do FRAGMENT ########

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The scanner is created with the activity and then given a ScanListener that wraps this
        // fragment.
        mAVLScanner = new AVLScanner(getActivity());
        mIScanListener = new ScanListener(this);
        mAVLScanner.setIScanListener(mIScanListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        // The view names are resolved through AVLR at runtime, so they must match the layout's
        // resource names exactly.
        rootView = inflater.inflate(AVLR.layout(getActivity(), "fragment_sdscan"), container, false );

        /** Instancia componentes da tela */
        txt_Scan = (TextView) rootView.findViewById(AVLR.id(getActivity(), "txt_ts"));

        btn_sdscan = (Button) rootView.findViewById(AVLR.id(getActivity(), "btn_sdscan"));
        btn_stop = (Button) rootView.findViewById(AVLR.id(getActivity(), "btn_stop"));

        /** Eventos para campos e botoes */
        btn_sdscan.setOnClickListener(this);
        btn_stop.setOnClickListener(this);

        mNativeExpressAdView = (NativeExpressAdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mNativeExpressAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(getContext() );
        mInterstitialAd.setAdUnitId(getString(R.string.pub_code_admob_interstitial_ads) );


        if(!mostraBanner){
        }

        // When the interstitial closes, a new ad is loaded and then a scan starts. If that scan
        // throws, the error is logged and mostraBanner stays false.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){

                SdscanFragment.this.requestNewInterstitial();
                try{
                    startScan();
                    mostraBanner = true;
                }catch (Exception ex){
                    Log.e(TAG, "Erro onAdClosed: " + ex);
                }

            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);                 
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onDetach(){
        super.onDetach();


        if (this.isRemoving()) {

        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).
                getSupportActionBar().setTitle(getString(R.string.title_sdscan));

        // Focus is needed for the key listener to receive Back. The listener consumes every key
        // event and acts only on the release of Back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {

            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Ao clicar em voltar o codigo abaixo sera executado
                if( event.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_BACK == keyCode ) {
                    if(isScanning) Dialog();
                    else
                        getActivity().onBackPressed();
                }

                return true;
            }
        });

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    private void startScan(){
        String sdpath = getSDPath();
        // An empty or null path means storage is not mounted. In that case the engine is not
        // called and only a toast is shown.
        if(!TextUtils.isEmpty(sdpath)){
            // The engine takes a list of roots, and only the one storage root is passed.
            List<String> theSDpath = new ArrayList<String>();
            theSDpath.add(sdpath);
            int SDCardScanRet = AVLEngine.SDCardScan(getActivity(), this, theSDpath);
            AVLLog.LOGD("AVLEngine.SDCardScan::" + SDCardScanRet);
        }else{
            Toast.makeText(getActivity(), AVLR.string(getActivity(), "sdcard_no_exists"), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {

        // A repeated tap on the same button within the filter interval is dropped before either
        // action runs.
        if( !isFastDoubleClick( v.getId() ) ) {


                    if (v == btn_sdscan) startScan();

            if( v == btn_stop ) {
                Dialog();
            }

        }
    }
    private boolean isFastDoubleClick( int id ) {
        boolean ret = false;
        // A click that ClickUtils reports as repeated on the same view id within the 500 interval
        // is dropped with a toast.
        if( ClickUtils.isFastDoubleClick( id, 500 ) ){
            Toast.makeText( getActivity(), AVLR.string(getActivity(), "repeat_click_tip"), Toast.LENGTH_SHORT ).show();
            ret = true;
        }

        return ret;
    }

    private String getSDPath(){
        // Only the MEDIA_MOUNTED state counts as available. For any other state, such as read-only
        // or removed, null is returned and startScan shows the toast.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(sdCardExist){
            return Environment.getExternalStorageDirectory().toString();
        }else{
            return null;
        }
    }

    private void setScanText(String msg){
        txt_Scan.setVisibility(View.VISIBLE);
        txt_Scan.setText(msg);
    }

    @Override
    public void ScanStart() {
        // The update is skipped when the fragment has no activity, because the string lookup needs
        // one.
        if( getActivity() != null ) {
            setScanText( AVLR.string(getActivity(), "scan_start") );
        }
    }

    @Override
    public void ScanCount(int count) {

    }

    @Override
    public void ScanSingleEnd(int riskindex, String virusName, String pkgName,
                              String SampleName) {
    }

    @Override
    public void ScanSingleIng(String appname, String pkgname, String path) {
        // Set on every item, so Back opens the stop dialog for the rest of the scan.
        isScanning = true;
        System.out.println("appname::"+appname);
        if( getActivity() != null ) {
            // The label is scan_ing, a colon, then the app name, or the path when the app name is
            // empty. For example, with an empty appname and path "/sdcard/b.zip", the text ends in
            // ":/sdcard/b.zip".
            StringBuffer sb = new StringBuffer(AVLR.string(getActivity(), "scan_ing"));
            sb.append(":");
            if(!TextUtils.isEmpty(appname)){
                setScanText(sb.append(appname).toString());
            }else{
                setScanText(sb.append(path).toString());
            }

        }
    }

    @Override
    public void ScanFinished() {
        // Once this is cleared, Back leaves the screen without asking.
        isScanning = false;
        if( getActivity() != null ) {
            setScanText(AVLR.string(getActivity(), "scan_finish"));
        }
    }

    @Override
    public void ScanStop() {
        isScanning = false;
        if( getActivity() != null ) {
            setScanText(AVLR.string(getActivity(), "scan_stop"));
        }
    }

    @Override
    public void onCrash() {

    }

    /**
     * Opened by the stop button or by Back during a scan. OK asks the engine to stop, and
     * isScanning stays true until ScanStop or ScanFinished arrives.
     */
    private void Dialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder( getActivity() );
        dialog.setMessage( AVLR.string( getActivity(), "stop_scan_msg" ) );
        dialog.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int which ) {
                // Click no OK
                AVLEngine.setStopToResult( true );
                AVLEngine.StopScan(getActivity());
            }
        });

        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Click no cancel
                dialog.dismiss();
            }
        });

        dialog.create().show();

    }

}
