/*
 * Runs a quick scan of the device and shows its progress in one text label. The start button
 * passes this fragment as the listener to AVLEngine.FastScan, and the engine's callbacks
 * (ScanStart, ScanSingleIng, ScanFinished, ScanStop) write each stage into that label. The
 * isScanning flag ties the parts together: it turns true on each scanned item and false on finish
 * or stop, and it decides whether Back asks for confirmation or leaves the screen. The stop button
 * and a Back press during a scan open the same confirmation dialog, which calls
 * AVLEngine.StopScan. A native ad is loaded into the layout, and an interstitial is set up whose
 * close handler reloads it and starts a scan.
 */
package br.com.jalvotix.protector.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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
import br.com.jalvotix.protector.utils.AVLLog;
import br.com.jalvotix.protector.utils.AVLR;
import br.com.jalvotix.protector.utils.ClickUtils;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLScanListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Acts both as the click handler for its own buttons and as the AVLScanListener that receives the
 * engine callbacks for the scan it starts.
 */
public class FastscanFragment extends Fragment implements View.OnClickListener, AVLScanListener {

    /**
     * Tag para debug
     */
    private static String TAG = "FASTSCAN";
    private View rootView;
    Button btn_fastscan;
    Button btn_stop;
    TextView txt_Scan;
    /**
     * Becomes true only in ScanSingleIng, not in startScan or ScanStart. Between tapping start and
     * the first scanned item, Back therefore still leaves the screen without asking.
     */
    boolean isScanning = false;
    private NativeExpressAdView mNativeExpressAdView;
    /**
     * Written only in onAdClosed, after startScan returns without throwing.
     */
    private boolean mostraBanner = false;

    InterstitialAd mInterstitialAd;

    // #### overrides do FRAGMENT ########

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout and view ids are looked up by their string names through AVLR. The compiler
        // cannot check these strings, so they must match the resource names exactly.
        rootView = inflater.inflate(AVLR.layout(getActivity(), "fragment_fastscan"), container, false );

        /** Instancia componentes da tela */
        txt_Scan = (TextView) rootView.findViewById(AVLR.id(getActivity(), "txt_ts"));

        btn_fastscan = (Button) rootView.findViewById(AVLR.id(getActivity(), "btn_fastscan"));
        btn_stop = (Button) rootView.findViewById(AVLR.id(getActivity(), "btn_stop"));

        /** Eventos para campos e botoes */
        btn_fastscan.setOnClickListener(this);
        btn_stop.setOnClickListener(this);

        // The ad view uses the generated R.id constant, unlike the views above that are looked up
        // by name.
        mNativeExpressAdView = (NativeExpressAdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mNativeExpressAdView.loadAd(adRequest);

        // At this point the interstitial only gets a unit id and a listener. Ads are loaded into
        // it only by requestNewInterstitial.
        mInterstitialAd = new InterstitialAd(getContext() );
        mInterstitialAd.setAdUnitId(getString(R.string.pub_code_admob_interstitial_ads) );


        if(!mostraBanner){
        }

        // When the interstitial closes, a new ad is requested first and then the scan starts. If
        // startScan throws, the error is logged and mostraBanner stays false.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){

                FastscanFragment.this.requestNewInterstitial();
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
    }

    @Override
    public void onPause(){
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).
                getSupportActionBar().setTitle(getString(R.string.title_fastscan));

        // The root view must be focusable and hold focus, or its OnKeyListener gets no key events.
        // This is why the setup is repeated on every resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {

            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Ao clicar em voltar o codigo abaixo sera executado
                if( event.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_BACK == keyCode ) {
                    // Acting only on ACTION_UP makes one Back press trigger once instead of twice.
                    // The listener returns true for every key event, so it consumes all keys that
                    // reach this view, not only Back.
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
        // The fragment itself is passed as the listener, so the engine's progress comes back
        // through the callbacks below. The int result is only logged and does not change what the
        // screen shows.
        int FastScanRet = AVLEngine.FastScan(getActivity(), this);
        AVLLog.LOGD("AVLEngine.FastScan::"+FastScanRet);
    }

    @Override
    public void onClick(View v) {

        // Both buttons pass through the repeat-click filter first, keyed by view id. A second tap
        // on the same button within the interval starts nothing and opens no dialog.
        if( !isFastDoubleClick( v.getId() ) ) {
                    if (v == btn_fastscan) startScan();
            if( v == btn_stop ){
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
    private void setScanText(String msg){
        // The label is made visible on every message, so the first callback to arrive is what
        // reveals it.
        txt_Scan.setVisibility(View.VISIBLE);
        txt_Scan.setText(msg);
    }

    @Override
    public void ScanStart() {
        // The text is updated only while the fragment has an activity, because AVLR needs it to
        // look up the string. A callback that arrives without one is silently skipped.
        if( getActivity() != null ) {
            setScanText( AVLR.string(getActivity(), "scan_start") );
        }
    }

    @Override
    public void ScanCount(int count) {
        AVLLog.LOGD( "count::" +count);
    }

    @Override
    public void ScanSingleEnd(int riskindex, String virusName, String pkgName,
                              String SampleName) {
    }

    @Override
    public void ScanSingleIng(String appname, String pkgname, String path) {
        // Set again on every item, so the flag stays true for the rest of the scan.
        isScanning = true;

        if( getActivity() != null ) {
            // The label is the scan_ing string, a colon, then the app name, or the path when the
            // app name is empty. For example, with scan_ing "Scanning", an empty appname and path
            // "/sdcard/a.apk", the label reads "Scanning:/sdcard/a.apk".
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
        // Clearing the flag here means Back leaves the screen directly again.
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
        AVLLog.LOGE("Scan onCrash");
    }

    /**
     * This dialog does not clear isScanning. The flag changes only when ScanStop or ScanFinished
     * is called.
     */
    private void Dialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder( getActivity() );
        dialog.setMessage(AVLR.string(getActivity(), "stop_scan_msg"));
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Click no OK
                AVLEngine.setStopToResult( true );
                // The stop-to-result flag is set before StopScan is called.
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
