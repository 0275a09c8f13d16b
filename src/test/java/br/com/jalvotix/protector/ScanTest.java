/*
 * Drives every scan screen with real engine callbacks: the home screen's fast and SD scans, the
 * single-process and multi-process tab activities, and AVLScanner with ScanListener directly.
 * Setup installs four apps, one of them holding the EICAR string, and writes a clean file plus an
 * infected one in a subfolder of mounted external storage. Each screen check records every text of
 * the txt_ts status view through textsOf and waits for the finish or stop text. Stops are made
 * mid-scan by waiting only for the first scanning line. The multi-process checks bind
 * AVLScanService inside the same process through connectScanService.
 */
package br.com.jalvotix.protector;

import android.content.ComponentName;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import br.com.jalvotix.protector.activity.MainActivity;
import br.com.jalvotix.protector.multiprocess.AVLScanner;
import br.com.jalvotix.protector.multiprocess.ScanListener;
import br.com.jalvotix.protector.multiprocess.service.AVLScanService;
import br.com.jalvotix.protector.multiprocess.ui.AVLSDKMultiActivity;
import br.com.jalvotix.protector.ui.AVLSDKSingleActivity;

import com.cyroza.engine.AVLScanListener;
import com.cyroza.engine.ui.WhiteListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTestSupport {

    private File sdRoot;
    /**
     * This is the status prefix before each scanned item, so the line for the app Alpha is the
     * scan_ing text, a colon, then Alpha.
     */
    private String scanIng;

    @Before
    public void appsAndFiles() throws Exception {
        // Five apps with this one, so that a stop always comes before the last of them.
        installApp("com.example.alpha", "Alpha", "clean");
        installApp("com.example.beta", "Beta", "infected " + EICAR);
        installApp("com.example.gamma", "Gamma", "clean");
        installApp("com.example.delta", "Delta", "clean");
        // Without a mounted state the SD scan refuses to run, as the second half of the SD check
        // shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sdRoot = Environment.getExternalStorageDirectory();
        writeFile(sdRoot, "notes.txt", "clean");
        // Placing the infected file in a subfolder makes the SD results prove that the walk goes
        // below the root.
        writeFile(new File(sdRoot, "Download"), "test.com", EICAR);
        scanIng = string(R.string.scan_ing) + ":";
    }

    /**
     * Opens home and accepts the dialog of the given image, which leaves that scan fragment in
     * front.
     */
    private MainActivity openScreen(int image, int message) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        tap(activity.findViewById(image));
        answer(string(message), true);
        return activity;
    }

    /**
     * Searches all of the manager's fragments for the tab page of the given class and fails the
     * check if none matches.
     */
    private static View page(FragmentActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    @Test
    public void fastScanShowsEachAppAndStopsFromButtonAndBack() throws Exception {
        MainActivity activity = openScreen(R.id.imagemLITE, R.string.fastscan_msg_goto);
        TextView text = (TextView) activity.findViewById(R.id.txt_ts);
        // Listening starts before the first tap so that scan_start is texts.get(0).
        List<String> texts = textsOf(text);

        tap(activity.findViewById(R.id.btn_fastscan));
        // waitForText steps the looper until the finish text arrives, so every per-app line is in
        // texts by then.
        waitForText(texts, string(R.string.scan_finish));
        assertEquals(string(R.string.scan_start), texts.get(0));
        assertTrue(texts.containsAll(Arrays.asList(scanIng + "Alpha", scanIng + "Beta")));
        String result = ShadowToast.getTextOfLatestToast();
        // The latest toast must name the infected Beta and not the clean Alpha.
        assertTrue(result, result.contains("Beta") && !result.contains("Alpha"));

        texts.clear();
        tap(activity.findViewById(R.id.btn_fastscan));
        // Waiting only for the first scanning line leaves the scan partway through, because its
        // callbacks run only as the looper is stepped.
        waitForText(texts, scanIng);
        // Calling performClick without tap is enough here, because the last tap was on a different
        // view and so cannot count as a repeat.
        activity.findViewById(R.id.btn_stop).performClick();
        answer(string(R.string.stop_scan_msg), true);
        waitForText(texts, string(R.string.scan_stop));
        // A stopped scan must not also report finish.
        assertFalse(texts.contains(string(R.string.scan_finish)));

        texts.clear();
        tap(activity.findViewById(R.id.btn_fastscan));
        waitForText(texts, scanIng);
        // Back during a scan asks the same stop question as the stop button.
        pressBack(activity);
        answer(string(R.string.stop_scan_msg), true);
        waitForText(texts, string(R.string.scan_stop));
        assertFalse(texts.contains(string(R.string.scan_finish)));
    }

    @Test
    public void sdScanShowsEachFileAndNeedsMountedStorage() throws Exception {
        MainActivity activity = openScreen(R.id.imagemSD, R.string.sdscan_msg_goto);
        TextView text = (TextView) activity.findViewById(R.id.txt_ts);
        List<String> texts = textsOf(text);

        tap(activity.findViewById(R.id.btn_sdscan));
        waitForText(texts, string(R.string.scan_finish));
        assertTrue(texts.contains(scanIng + new File(sdRoot, "notes.txt").getPath()));
        assertTrue(texts.contains(scanIng + new File(sdRoot, "Download/test.com").getPath()));

        // With storage removed, the next tap must give only the sdcard_no_exists toast and leave
        // the status text untouched.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        texts.clear();
        tap(activity.findViewById(R.id.btn_sdscan));
        // idle is used instead of waitForText because no scan starts and no text ever arrives.
        mainLooper().idle();
        assertEquals(string(R.string.sdcard_no_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(texts.isEmpty());
    }

    @Test
    public void singleProcessTabScansStopsAndLeaves() throws Exception {
        AVLSDKSingleActivity activity = Robolectric.setupActivity(AVLSDKSingleActivity.class);
        View page = page(activity, br.com.jalvotix.protector.ui.ScanFragment.class);
        TextView text = (TextView) page.findViewById(R.id.txt_ts);
        List<String> texts = textsOf(text);

        tap(page.findViewById(R.id.btn_fastscan));
        waitForText(texts, string(R.string.scan_finish));
        assertTrue(texts.contains(scanIng + "Gamma"));

        texts.clear();
        // The deep scan covers apps and SD files, while the SD scan below covers only files, which
        // is why Delta appears in one and not the other.
        tap(page.findViewById(R.id.btn_deepscan));
        waitForText(texts, string(R.string.scan_finish));
        assertTrue(texts.contains(scanIng + "Delta"));
        assertTrue(texts.contains(scanIng + new File(sdRoot, "notes.txt").getPath()));

        texts.clear();
        tap(page.findViewById(R.id.btn_sdscan));
        waitForText(texts, string(R.string.scan_finish));
        assertFalse(texts.contains(scanIng + "Delta"));
        assertTrue(texts.contains(scanIng + new File(sdRoot, "notes.txt").getPath()));

        texts.clear();
        tap(page.findViewById(R.id.btn_fastscan));
        waitForText(texts, scanIng);
        page.findViewById(R.id.btn_stopscan).performClick();
        waitForText(texts, string(R.string.scan_stop));

        // The whitelist button starts WhiteListActivity, which Robolectric records as the next
        // started activity.
        tap(page.findViewById(R.id.btn_whitelist));
        assertEquals(WhiteListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        pressBack(activity);
        // With the scan already stopped, Back finishes the activity with no dialog.
        assertTrue(activity.isFinishing());
    }

    /**
     * Runs AVLScanService in the test process and makes bindService for its component return this
     * service's binder, so the multi-process code connects without a second process.
     */
    private void connectScanService() {
        AVLScanService service = Robolectric.setupService(AVLScanService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AVLScanService.class),
                service.onBind(null));
    }

    @Test
    public void multiProcessTabScansThroughTheServiceAndStops() throws Exception {
        connectScanService();
        AVLSDKMultiActivity activity = Robolectric.setupActivity(AVLSDKMultiActivity.class);
        View page = page(activity, br.com.jalvotix.protector.multiprocess.ui.ScanFragment.class);
        TextView text = (TextView) page.findViewById(R.id.txt_ts);
        List<String> texts = textsOf(text);

        // the first scan is asked for before the service is connected
        tap(page.findViewById(R.id.btn_fastscan));
        waitForText(texts, string(R.string.scan_finish));
        assertEquals(string(R.string.scan_start), texts.get(0));
        assertTrue(texts.contains(scanIng + "Alpha"));

        texts.clear();
        tap(page.findViewById(R.id.btn_fastscan));
        waitForText(texts, scanIng);
        page.findViewById(R.id.btn_stopscan).performClick();
        waitForText(texts, string(R.string.scan_stop));
        assertFalse(texts.contains(string(R.string.scan_finish)));
    }

    /** Records each callback with its values. */
    private static class Recorder implements AVLScanListener {
        /**
         * Calls are kept in arrival order so that whole sequences can be compared.
         */
        final List<String> calls = new ArrayList<String>();

        public void ScanStart() { calls.add("start"); }
        public void ScanCount(int count) { calls.add("count " + count); }
        public void ScanSingleIng(String appname, String pkgname, String path) {
            calls.add("ing " + appname + " " + pkgname + " " + path);
        }
        public void ScanSingleEnd(int result, String virusName, String pkgName, String sampleName) {
            calls.add("end " + result + " " + virusName + " " + pkgName + " " + sampleName);
        }
        public void ScanStop() { calls.add("stop"); }
        public void ScanFinished() { calls.add("finished"); }
        public void onCrash() { calls.add("crash"); }
    }

    @Test
    public void scannerRunsAnSdScanAskedBeforeTheConnectionWithItsList() throws Exception {
        connectScanService();
        final Recorder recorder = new Recorder();
        AVLScanner scanner = new AVLScanner(RuntimeEnvironment.getApplication());
        scanner.setIScanListener(new ScanListener(recorder));
        File download = new File(sdRoot, "Download");

        // The scan is asked for before the bind's connection callback has run; the expected list
        // shows the request is kept and carried out once connected.
        scanner.sdScan(Collections.singletonList(download.getPath()));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorder.calls.contains("finished");
            }
        });
        String path = new File(download, "test.com").getPath();
        // Scanning one folder counts its single file, gives null app and package names, and ends
        // with result 1 and the EICAR-Test-File name for the infected file.
        assertEquals(Arrays.asList("start", "count 1", "ing null null " + path,
                "end 1 EICAR-Test-File null " + path, "finished"), recorder.calls);
    }

    @Test
    public void scanListenerHandsEachCallbackOnUnchanged() throws Exception {
        Recorder recorder = new Recorder();
        ScanListener listener = new ScanListener(recorder);
        listener.ScanStart();
        listener.ScanCount(7);
        listener.ScanSingleIng("App", "com.app", "/a.apk");
        listener.ScanSingleEnd(1, "Virus", "com.app", "/a.apk");
        listener.ScanStop();
        listener.ScanFinished();
        listener.onCrash();
        // Lets any callbacks that ScanListener posts to the main looper run before the order is
        // compared.
        mainLooper().idle();
        assertEquals(Arrays.asList("start", "count 7", "ing App com.app /a.apk",
                "end 1 Virus com.app /a.apk", "stop", "finished", "crash"), recorder.calls);
    }
}
