package br.com.jalvotix.protector;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import br.com.jalvotix.protector.utils.ClickUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: taps as a person makes them, waiting for the engine's background work,
 * and apps and files made for the scans.
 */
public abstract class AppTestSupport {

    /** The public EICAR anti-virus test string, which the engine's database detects. */
    protected static final String EICAR =
            "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void forgetLastTap() {
        // The tap memory is static and Robolectric's clock starts anew in every test.
        ClickUtils.isFastDoubleClick(View.NO_ID, 0);
    }

    protected static ShadowLooper mainLooper() {
        return shadowOf(Looper.getMainLooper());
    }

    /**
     * A tap well after the one before. What it posts waits for the test, so that a scan it starts
     * goes on one callback at a time.
     */
    protected static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        view.performClick();
    }

    /** Runs the main looper one task at a time until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            if (mainLooper().isIdle()) {
                Thread.sleep(2);
            } else {
                mainLooper().runOneTask();
            }
        }
    }

    /** Waits until one of the texts starts with prefix. */
    protected static void waitForText(final List<String> texts, final String prefix)
            throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String text : texts) {
                    if (text.startsWith(prefix)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Every text the view is given from now on. */
    protected static List<String> textsOf(TextView view) {
        final List<String> texts = new ArrayList<String>();
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Answers the latest alert dialog, which must say message. */
    protected static void answer(String message, boolean ok) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        org.junit.Assert.assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
                .performClick();
        mainLooper().idle();
    }

    /** The key's down and up, as the device sends them. */
    protected static void pressBack(android.app.Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    protected File writeFile(File dir, String name, String content) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    /** Installs an app whose APK, in a temporary folder, holds content. */
    protected File installApp(String packageName, String label, String content) throws IOException {
        File apk = writeFile(temp.getRoot(), packageName + ".apk", content);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return apk;
    }
}
