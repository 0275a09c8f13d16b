/*
 * Drives the update tab of each SDK activity through an update source that the test writes into a
 * temporary folder and names with a system property. Setup opens the tab and finds the update
 * fragment's view and widgets. offer builds a source, check and tapAndWait tap a button and wait
 * on the recorded status texts, and shown reads a version button. The property is cleared after
 * each test, while the static serial keeps offered versions unique across tests and both parameter
 * runs.
 */
package br.com.jalvotix.protector;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.jalvotix.protector.multiprocess.ui.AVLSDKMultiActivity;
import br.com.jalvotix.protector.ui.AVLSDKSingleActivity;

import com.cyroza.engine.AVLCheckUpdate;
import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLUpdateCheckCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update tab of both SDK activities, against an update source in a temporary folder. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class UpdateTest extends AppTestSupport {

    /**
     * Each row becomes one run of every test with that activity class passed to the constructor,
     * and the {0} name labels the run with the class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> activities() {
        return Arrays.asList(new Object[][]{
                {AVLSDKSingleActivity.class}, {AVLSDKMultiActivity.class}});
    }

    /** Makes each offered version one that no test installed before. */
    private static int serial;

    private final Class<? extends FragmentActivity> type;
    private ActivityController<? extends FragmentActivity> controller;
    private View page;
    private TextView text;
    private Button update;
    /**
     * Used as a growing list after each action: check and tapAndWait clear it first, check then
     * waits for a second entry, and the first test reads its first entry as progress text.
     */
    private List<String> texts;

    public UpdateTest(Class<? extends FragmentActivity> type) {
        this.type = type;
    }

    @Before
    public void openUpdateTab() {
        controller = Robolectric.buildActivity(type).setup();
        FragmentActivity activity = controller.get();
        // Child 1 of the tab strip is the second tab; idling the main looper runs what the tap
        // posted before the fragments are searched.
        tap(((ViewGroup) activity.findViewById(R.id.tab_title)).getChildAt(1));
        mainLooper().idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass().getSimpleName().equals("UpdateFragment")) {
                page = fragment.getView();
            }
        }
        text = (TextView) page.findViewById(R.id.txt_ts);
        update = (Button) page.findViewById(R.id.btn_update);
        texts = textsOf(text);
    }

    @After
    public void forgetSource() {
        // Runs after every test so a source offered by one test is not seen by the next; tests
        // that call no offer run with the property unset.
        System.clearProperty(AVLEngine.UPDATE_URL_PROPERTY);
    }

    private void offer(String engineVersion, String virusLibVersion, String database)
            throws Exception {
        File dir = temp.newFolder();
        writeFile(dir, "engine.bin", "engine " + engineVersion);
        writeFile(dir, "virus.db", database);
        // For example offer("2.3", v, db) writes engine_version=2.3 and engine_file=engine.bin,
        // plus v and virus.db under the virusLib keys.
        writeFile(dir, "update.properties", "engine_version=" + engineVersion
                + "\nengine_file=engine.bin\nvirusLib_version=" + virusLibVersion
                + "\nvirusLib_file=virus.db\n");
        System.setProperty(AVLEngine.UPDATE_URL_PROPERTY, dir.toURI().toString());
    }

    private static String database() {
        // One signature line: the name, then two lowercase hex digits for each byte of EICAR in
        // the platform charset, so a byte of value 10 adds "0a"; the trailing newline lets a
        // caller append further lines.
        StringBuilder hex = new StringBuilder("EICAR-Test-File=");
        for (byte b : EICAR.getBytes()) {
            hex.append(String.format("%02x", b));
        }
        return hex + "\n";
    }

    private void check() throws Exception {
        texts.clear();
        tap(update);
        // The first recorded entry is expected to be the checking text, so the second entry waited
        // for below is what the check ended with.
        waitForText(texts, string(R.string.checking));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts.size() > 1;
            }
        });
    }

    private void tapAndWait(View button, int result) throws Exception {
        texts.clear();
        tap(button);
        waitForText(texts, string(result));
    }

    private String shown(int button) {
        tap(page.findViewById(button));
        return text.getText().toString();
    }

    @Test
    public void checkOffersANewerEngineAndASecondTapInstallsIt() throws Exception {
        // Pre-increment gives 2.1 on the first use in the JVM and 2.2 on the next, whichever test
        // or parameter run comes first.
        String engine = "2." + ++serial;
        offer(engine, AVLEngine.GetVirusDatabaseVersion(), database());
        check();
        assertTrue(text.getText().toString().contains(engine));
        assertEquals(string(R.string.download_update), update.getText().toString());

        tapAndWait(update, R.string.update_success);
        // The message lists every recorded text if the first one does not end in "0 %".
        assertTrue(texts.toString(), texts.get(0).endsWith("0 %"));
        assertEquals(string(R.string.update), update.getText().toString());
        assertEquals(string(R.string.eng_version) + ":" + engine, shown(R.id.btn_engver));
    }

    /** Closes the screen, then runs what the engine still reports until its queue is empty. */
    private void leaveAndLetTheEngineFinish() throws Exception {
        controller.pause().stop().destroy();
        // A one-element array lets the anonymous callback set a flag this method reads, since a
        // local captured by an inner class must be final.
        final boolean[] done = {false};
        AVLEngine.CheckUpdate(new AVLUpdateCheckCallBack() {
            @Override
            public void UpdateCheckStart() {
            }

            @Override
            public void UpdateCheckEnd(AVLCheckUpdate checkUpdate) {
                // Set for any result, null included, so the wait ends whatever the check found.
                done[0] = true;
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    @Test
    public void leavingDuringACheckOrADownloadLetsItEndQuietly() throws Exception {
        String engine = "2." + ++serial;
        offer(engine, AVLEngine.GetVirusDatabaseVersion(), database());
        // The first round leaves while the check started by this tap is still unanswered; the
        // second leaves right after update was tapped again on an offered download.
        tap(update);
        leaveAndLetTheEngineFinish();

        openUpdateTab();
        check();
        tap(update);
        leaveAndLetTheEngineFinish();
        assertEquals(engine, AVLEngine.GetEngineVersion());
    }

    @Test
    public void checkWithNothingNewerSaysSo() throws Exception {
        offer(AVLEngine.GetEngineVersion(), AVLEngine.GetVirusDatabaseVersion(), database());
        check();
        assertEquals(string(R.string.no_update), text.getText().toString());
        assertEquals(string(R.string.update), update.getText().toString());
    }

    @Test
    public void badDatabaseFailsTheUpdateAndChangesNothing() throws Exception {
        String before = shown(R.id.btn_libver);
        // A new library version whose database gets an extra line Broken=zz, whose value is not
        // hex, while the engine version stays the installed one.
        offer(AVLEngine.GetEngineVersion(), "db." + ++serial, database() + "Broken=zz\n");
        check();
        assertEquals(string(R.string.download_update), update.getText().toString());

        tapAndWait(update, R.string.update_fail);
        // Compared with the text read before the offer, so the installed library version must be
        // unchanged.
        assertEquals(before, shown(R.id.btn_libver));
    }

    @Test
    public void noNetworkShowsTheErrorAndChecksNothing() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        tap(update);
        mainLooper().idle();
        assertEquals(string(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // No status text is recorded: the tap ends at the toast.
        assertTrue(texts.isEmpty());
    }

    @Test
    public void engineDialogInstallsTheUpdate() throws Exception {
        final String virusLib = "db." + ++serial;
        offer(AVLEngine.GetEngineVersion(), virusLib, database());
        tap(page.findViewById(R.id.btn_updateUI));
        // The latest dialog Robolectric saw created; it must be a ProgressDialog already showing
        // right after the tap.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
        assertEquals(string(R.string.lib_version) + ":" + virusLib, shown(R.id.btn_libver));
    }

    @Test
    public void versionButtonsShowEngineDatabaseAndSdkVersions() {
        String engine = shown(R.id.btn_engver);
        String virusLib = shown(R.id.btn_libver);
        String sdk = shown(R.id.btn_sdkver);
        // matches takes a regular expression: the label, a colon, then at least one character.
        assertTrue(engine, engine.matches(string(R.string.eng_version) + ":.+"));
        assertTrue(virusLib, virusLib.matches(string(R.string.lib_version) + ":.+"));
        assertFalse(sdk.isEmpty());
        assertNotEquals(engine, sdk);
    }
}
