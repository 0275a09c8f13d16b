/*
 * Runs the install scan end to end. Each check sends ACTION_PACKAGE_ADDED for a package name, and
 * for an infected app the engine's NewInstallShow dialog appears with the virus and app names.
 * Setup installs com.example.bad, whose APK holds the EICAR string, after giving
 * NewInstallAppReceiver's filter its package scheme. dialog() waits for a shown dialog, and find()
 * pulls texts out of its view tree. The checks cover the ignore path into the whitelist, the
 * uninstall path to the system's delete request, and clean or unknown packages, which show no
 * dialog.
 */
package br.com.jalvotix.protector;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.jalvotix.protector.receiver.NewInstallAppReceiver;

import com.cyroza.engine.ui.WhiteListActivity;
import com.cyroza.engine.ui.widget.NewInstallShow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New installs as Android announces them, through NewInstallAppReceiver. */
@RunWith(RobolectricTestRunner.class)
public class InstallScanTest extends AppTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void infectedApp() throws Exception {
        // Robolectric registers the manifest's receivers without their data schemes; Android
        // matches the receiver's filter with its scheme, so it gets it back here.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof NewInstallAppReceiver) {
                wrapper.intentFilter.addDataScheme("package");
            }
        }
        installApp("com.example.bad", "Bad", "payload " + EICAR);
    }

    private void added(String packageName) {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:" + packageName)));
        // Delivers the queued broadcast; the scan it starts may end later, which is why dialog()
        // waits instead of reading the dialog at once.
        mainLooper().idle();
    }

    /** Waits for a dialog shown since the last reset. */
    private static Dialog dialog() throws Exception {
        // Steps the main looper one task at a time through waitUntil until any dialog is recorded,
        // failing after 20 seconds.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getShownDialogs().isEmpty();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The view in the tree whose text holds part. */
    private static TextView find(View view, String part) {
        // The search is depth first and checks a view before its children, so the first matching
        // text in tree order wins; null means no text in the tree holds part.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void infectedInstallShowsTheEngineViewAndIgnoreWhitelistsIt() throws Exception {
        added("com.example.bad");
        // One broadcast gives one toast, matching the three toasts for three packages in the last
        // check.
        assertEquals(1, ShadowToast.shownToastCount());
        Dialog dialog = dialog();
        assertTrue(dialog instanceof NewInstallShow && dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        assertNotNull(find(content, "EICAR-Test-File"));
        assertNotNull(find(content, "Bad"));

        // The dialog's ignore button carries the Ignorar text; clicking it must close the dialog
        // and record the package in the whitelist.
        find(content, "Ignorar").performClick();
        assertFalse(dialog.isShowing());
        // A freshly built WhiteListActivity reads the stored list, so finding the package name in
        // its views proves it was saved.
        WhiteListActivity list = Robolectric.setupActivity(WhiteListActivity.class);
        assertNotNull(find(list.getWindow().getDecorView(), "com.example.bad"));

        // a whitelisted package is clean: the next dialog is the other infected one's
        installApp("com.example.worse", "Worse", EICAR);
        // Clears the dialog record so dialog() waits for a new dialog rather than returning the
        // closed first one.
        ShadowDialog.reset();
        added("com.example.bad");
        // com.example.bad is sent first, so the single dialog counted below proves the whitelisted
        // package showed none.
        added("com.example.worse");
        assertNotNull(find(dialog().getWindow().getDecorView(), "com.example.worse"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void uninstallClosesTheDialogAndAsksTheSystem() throws Exception {
        added("com.example.bad");
        Dialog dialog = dialog();
        // Desinstalar is the text of the uninstall button.
        find(dialog.getWindow().getDecorView(), "Desinstalar").performClick();
        assertFalse(dialog.isShowing());
        // The uninstall request is an ACTION_DELETE activity start with a package: URI, which
        // Robolectric records instead of launching.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:com.example.bad", intent.getDataString());
    }

    @Test
    public void cleanAndUnknownPackagesShowNoDialog() throws Exception {
        installApp("com.example.fine", "Fine", "clean");
        added("com.example.fine");
        added("com.example.unknown");
        // the scans run in order: once the infected one's dialog shows, the others are done
        added("com.example.bad");
        assertNotNull(find(dialog().getWindow().getDecorView(), "com.example.bad"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Each of the three broadcasts gives a toast, including the one for com.example.unknown,
        // which has no installed APK.
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
