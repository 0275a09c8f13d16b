/*
 * Shows the home screen, an InicioFragment, in the container_body view of the activity_main layout
 * when the activity starts.
 */
package br.com.jalvotix.protector.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.com.jalvotix.protector.R;

/**
 * Holds the app's screens in container_body, starting with the home screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The check runs only on a fresh start, because after re-creation the fragment manager
        // restores the shown fragment itself and a second add would stack another home screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_body, new InicioFragment())
                    .commit();
        }
    }
}
