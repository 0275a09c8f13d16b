/*
 * Home screen that offers two scan types as image buttons. A tap that passes the repeat-click
 * filter opens a confirmation dialog, and OK replaces the activity's container with
 * FastscanFragment or SdscanFragment. The change is added to the back stack, so Back returns to
 * this screen. Dialog saves the chosen fragment and title in fields, and the OK listener reads
 * them later when the user confirms. Creating the view also loads a native ad and sets the action
 * bar title.
 */
package br.com.jalvotix.protector.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.jalvotix.protector.R;
import br.com.jalvotix.protector.utils.AVLR;
import br.com.jalvotix.protector.utils.ClickUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

public class InicioFragment extends Fragment implements View.OnClickListener{

    /**
     * Tag para debug
     */
    private static String TAG = "Inicio";
    ImageView fastscan;
    ImageView sdscan;

    /**
     * Written by Dialog and read by its OK listener as the tag of the replaced fragment.
     */
    private String title = "";
    /**
     * Holds the fragment chosen by the last Dialog call. It is still set after the dialog closes
     * and is reused if a later call matches neither type.
     */
    Fragment fragment = null;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private NativeExpressAdView mNativeExpressAdView;


    private View rootView;

    // #### overrides do FRAGMENT ########

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This layout uses the generated R constant, but the two image views are looked up by name
        // through AVLR.
        rootView = inflater.inflate(R.layout.fragment_inicio, container, false );

        /** Instancia componentes da tela */
        fastscan = (ImageView) rootView.findViewById(AVLR.id(getActivity(), "imagemLITE"));
        sdscan = (ImageView) rootView.findViewById(AVLR.id(getActivity(), "imagemSD"));

        mNativeExpressAdView = (NativeExpressAdView) rootView.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        // The action bar title is set here, when the view is created, not on resume.
        mNativeExpressAdView.loadAd(adRequest);

        ((MainActivity) getActivity()).
               getSupportActionBar().setTitle(getString(R.string.title_inicio));


        fastscan.setOnClickListener(this);
        sdscan.setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);                 
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    /**
     * Abre o dialogo de confirmacao para o tipo de scan clicado
     * @param v
     */
    @Override
    public void onClick(View v) {
        // A repeated tap on the same image within the filter interval opens no dialog.
        if(!isFastDoubleClick( v.getId() ) ) {

            if( v == fastscan ) {
                Dialog("fastscan");
                Log.i(TAG, "FastScan");
            }

            if( v == sdscan ) {
                Dialog("sdscan");
                Log.i(TAG, "SDScan");
            }

        }
    }


    /**
     * Returns true only when ClickUtils reports a repeat. In that case the user also sees the
     * repeat_click_tip toast.
     */
    private boolean isFastDoubleClick( int id ) {
        boolean ret = false;
        // 500 is the repeat interval given to ClickUtils. A repeat shows a toast and returns true.
        if( ClickUtils.isFastDoubleClick( id, 500 ) ){
            Toast.makeText( getActivity(), AVLR.string(getActivity(), "repeat_click_tip"), Toast.LENGTH_SHORT ).show();
            ret = true;
        }

        return ret;
    }

    private void Dialog(String tipo){
        // A null tipo shows no dialog. A non-null value that matches neither branch still shows a
        // dialog, but it uses the fragment and title left from the previous call.
        if( tipo != null ) {



            if( tipo == "fastscan" ) {
                title = getString(R.string.title_fastscan);
                fragment = new FastscanFragment();
            }

            if( tipo == "sdscan" ) {
                title = getString(R.string.title_sdscan);
                fragment = new SdscanFragment();
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder( getActivity() );
            // The message key is built from the type. For example, "fastscan" looks up
            // "fastscan_msg_goto".
            dialog.setMessage( AVLR.string( getActivity(), tipo + "_msg_goto" ) );
            dialog.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    // Click no OK
                    try {
                        // If no fragment has been chosen yet, OK only closes the dialog.
                        if (fragment != null) {
                            fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                            // Mudando para o Fragment
                            fragmentTransaction.replace(R.id.container_body, fragment, title);
                            // Putting the change on the back stack makes Back remove the scan
                            // screen and show this one again.
                            fragmentTransaction.addToBackStack(null);
                            // Commits even after the activity state is saved, where commit() would
                            // throw. Any exception here is logged and the dialog just closes.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    }catch (Exception ex){
                        Log.e(TAG, "could not open the scan screen", ex);
                    }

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
}
