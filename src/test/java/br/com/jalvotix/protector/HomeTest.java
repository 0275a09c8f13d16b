/*
 * Runs Robolectric checks on the home screen. MainActivity opens on InicioFragment, each of the
 * two scan images asks in a dialog before opening its scan fragment, and Back returns home.
 * openAndReturn drives one image through a refused dialog, an accepted one and Back. The last
 * check makes a second tap with no clock advance and expects only the repeat tip.
 */
package br.com.jalvotix.protector;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import br.com.jalvotix.protector.activity.FastscanFragment;
import br.com.jalvotix.protector.activity.InicioFragment;
import br.com.jalvotix.protector.activity.MainActivity;
import br.com.jalvotix.protector.activity.SdscanFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    private MainActivity activity;

    @Before
    public void openHome() {
        // Each check gets a fresh activity that is created, started and resumed, so the home
        // fragment is already in container_body.
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private String title(AppCompatActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void homeShowsBothScanImagesAndItsTitle() {
        assertTrue(shown() instanceof InicioFragment);
        assertEquals(string(R.string.title_inicio), title(activity));
        assertTrue(activity.findViewById(R.id.imagemLITE).isShown());
        assertTrue(activity.findViewById(R.id.imagemSD).isShown());
    }

    @Test
    public void fastScanImageAsksThenOpensTheFastScanScreen() {
        openAndReturn(R.id.imagemLITE, R.string.fastscan_msg_goto, FastscanFragment.class,
                R.string.title_fastscan);
    }

    @Test
    public void sdImageAsksThenOpensTheSdScanScreen() {
        openAndReturn(R.id.imagemSD, R.string.sdscan_msg_goto, SdscanFragment.class,
                R.string.title_sdscan);
    }

    /**
     * Refusing first proves that the dialog alone changes nothing; the second tap comes 600 ms
     * later through tap, so it is not taken as a repeat.
     */
    private void openAndReturn(int image, int message, Class<?> screen, int screenTitle) {
        tap(activity.findViewById(image));
        answer(string(message), false);
        assertTrue(shown() instanceof InicioFragment);

        tap(activity.findViewById(image));
        answer(string(message), true);
        assertTrue(screen.isInstance(shown()));
        assertEquals(string(screenTitle), title(activity));

        pressBack(activity);
        // Runs the tasks queued on the main looper by the key events before the shown fragment is
        // checked.
        mainLooper().idle();
        assertTrue(shown() instanceof InicioFragment);
    }

    @Test
    public void secondTapWithinHalfASecondOnlyShowsTheTip() {
        tap(activity.findViewById(R.id.imagemLITE));
        // Clears the dialog that the first tap opened, so the null check below sees only what the
        // second tap did.
        ShadowAlertDialog.reset();
        // performClick is called directly, without tap's clock advance, so both taps on the same
        // view fall inside the repeat window.
        activity.findViewById(R.id.imagemLITE).performClick();
        assertEquals(string(R.string.repeat_click_tip), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
