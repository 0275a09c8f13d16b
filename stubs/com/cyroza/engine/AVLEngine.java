/*
 * Stand-in for the antivirus engine SDK (com.cyroza.engine), which no package registry serves.
 * Only the members that this app calls are here. It scans for real against a small signature
 * database: a file is infected when it holds the bytes of a signature. It starts with one
 * signature, the public EICAR anti-virus test string, and updates from the source that the system
 * property avl.update.url points at. The work runs on a background thread and every callback is
 * posted to the main looper.
 */
package com.cyroza.engine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroza.engine.ui.WhiteListActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AVLEngine {

    private static final String TAG = "AVLEngine";
    /** The base URL (file: or http:) of the update source, which holds update.properties. */
    public static final String UPDATE_URL_PROPERTY = "avl.update.url";
    private static final String SDK_VERSION = "1.0.0-stand-in";
    private static final String EICAR =
            "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();

    private static String sEngineVersion = "1.0.0";
    private static String sVirusLibVersion = "1";
    private static Map<String, byte[]> sSignatures =
            Collections.singletonMap("EICAR-Test-File", EICAR.getBytes());

    private static boolean sScanning;
    private static volatile boolean sStopRequested;
    private static volatile boolean sStopToResult;

    // ---- scans ----

    public static int FastScan(Context context, AVLScanListener listener) {
        return startScan(context, listener, true, null);
    }

    /** The installed apps, then every file under the external storage root when it is mounted. */
    public static int DeepScan(Context context, AVLScanListener listener) {
        List<String> paths = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            paths = Collections.singletonList(Environment.getExternalStorageDirectory().getPath());
        }
        return startScan(context, listener, true, paths);
    }

    public static int SDCardScan(Context context, AVLScanListener listener, List<String> paths) {
        return startScan(context, listener, false, paths);
    }

    /** Ends a running scan before its next item; does nothing when no scan runs. */
    public static synchronized void StopScan(Context context) {
        if (sScanning) {
            sStopRequested = true;
        }
    }

    /** Whether a stopped scan still shows its result. */
    public static void setStopToResult(boolean stopToResult) {
        sStopToResult = stopToResult;
    }

    /** Returns 0 when the scan starts, -1 (and calls nothing) while another scan runs. */
    private static synchronized int startScan(final Context context, final AVLScanListener listener,
                                              final boolean apps, final List<String> paths) {
        if (sScanning) {
            return -1;
        }
        sScanning = true;
        sStopRequested = false;
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                runScan(context, listener, apps, paths);
            }
        });
        return 0;
    }

    private static void runScan(final Context context, final AVLScanListener listener,
                                boolean apps, List<String> paths) {
        final List<String> infected = new ArrayList<String>();
        int scanned = 0;
        try {
            // each item: {app name, package name, file path}
            final List<String[]> items = new ArrayList<String[]>();
            if (apps) {
                PackageManager pm = context.getPackageManager();
                for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                    items.add(new String[]{String.valueOf(info.loadLabel(pm)), info.packageName,
                            info.sourceDir});
                }
            }
            if (paths != null) {
                for (String path : paths) {
                    listFiles(new File(path), items);
                }
            }
            postAndWait(new Runnable() {
                @Override
                public void run() {
                    listener.ScanStart();
                    listener.ScanCount(items.size());
                }
            });
            for (final String[] item : items) {
                if (sStopRequested) {
                    break;
                }
                final String virusName = isWhiteListed(context, item[1]) ? null : detect(item[2]);
                if (virusName != null) {
                    infected.add(item[0] != null ? item[0] : item[2]);
                }
                scanned++;
                postAndWait(new Runnable() {
                    @Override
                    public void run() {
                        listener.ScanSingleIng(item[0], item[1], item[2]);
                        listener.ScanSingleEnd(virusName != null ? 1 : 0, virusName, item[1],
                                item[2]);
                    }
                });
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "scan crashed", e);
            endScan();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onCrash();
                }
            });
            return;
        }
        final boolean stopped = sStopRequested;
        final String result = "Itens verificados: " + scanned + ". Infectados: "
                + (infected.isEmpty() ? "nenhum" : TextUtils.join(", ", infected));
        endScan();
        post(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    listener.ScanStop();
                } else {
                    listener.ScanFinished();
                }
                if (!stopped || sStopToResult) {
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private static synchronized void endScan() {
        sScanning = false;
        sStopRequested = false;
    }

    private static void listFiles(File file, List<String[]> items) {
        File[] children = file.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                listFiles(child, items);
            }
        } else if (file.isFile()) {
            items.add(new String[]{null, null, file.getPath()});
        }
    }

    private static boolean isWhiteListed(Context context, String pkgName) {
        return pkgName != null && WhiteListActivity.getWhiteList(context).contains(pkgName);
    }

    /** The name of the first signature whose bytes the file holds; null when clean or unreadable. */
    private static String detect(String path) {
        if (path == null) {
            return null;
        }
        byte[] data;
        try {
            data = read(new FileInputStream(path), null);
        } catch (IOException e) {
            return null;
        }
        for (Map.Entry<String, byte[]> signature : signatures().entrySet()) {
            if (indexOf(data, signature.getValue()) >= 0) {
                return signature.getKey();
            }
        }
        return null;
    }

    private static synchronized Map<String, byte[]> signatures() {
        return sSignatures;
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- install scan ----

    /**
     * Scans the APK of a newly installed package. Returns -1 and calls nothing for an unknown
     * package; else 0, and the listener gets installScanSart and installScanEnd.
     */
    public static int InstallScan(final Context context, final String pkgName,
                                  final AVLInstallScanListener listener) {
        PackageManager pm = context.getPackageManager();
        final ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        final String appName = String.valueOf(info.loadLabel(pm));
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.installScanSart(pkgName, info.sourceDir);
                    }
                });
                String virusName = isWhiteListed(context, pkgName) ? null : detect(info.sourceDir);
                final Bundle bundle = new Bundle();
                bundle.putString("pkgName", pkgName);
                bundle.putString("apkPath", info.sourceDir);
                bundle.putString("appName", appName);
                bundle.putString("virusName", virusName);
                final int result = virusName != null ? 1 : 0;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.installScanEnd(result, bundle);
                    }
                });
            }
        });
        return 0;
    }

    /**
     * A view naming the virus and the app, with Desinstalar and Ignorar; null for a bundle
     * without pkgName.
     */
    public static View getInstallScanView(final Context context, Bundle bundle,
                                          final AVLScanResultCallback callback) {
        final String pkgName = bundle != null ? bundle.getString("pkgName") : null;
        if (pkgName == null) {
            return null;
        }
        final String apkPath = bundle.getString("apkPath");
        final String virusName = bundle.getString("virusName");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView text = new TextView(context);
        text.setText("Vírus encontrado: " + virusName + "\nAplicativo: "
                + bundle.getString("appName") + " (" + pkgName + ")");
        layout.addView(text);

        Button uninstall = new Button(context);
        uninstall.setText("Desinstalar");
        uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!callback.doUninstall(pkgName, apkPath, virusName)) {
                    Intent intent = new Intent(Intent.ACTION_DELETE,
                            Uri.parse("package:" + pkgName));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        layout.addView(uninstall);

        Button ignore = new Button(context);
        ignore.setText("Ignorar");
        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WhiteListActivity.addToWhiteList(context, pkgName);
                callback.doIgnore();
            }
        });
        layout.addView(ignore);
        return layout;
    }

    // ---- updates ----

    /** UpdateCheckStart, then UpdateCheckEnd with what the source offers, or null. */
    public static void CheckUpdate(final AVLUpdateCheckCallBack callBack) {
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.UpdateCheckStart();
                    }
                });
                AVLCheckUpdate check = null;
                try {
                    URL base = updateBase();
                    Properties source = readSource(base);
                    AVLCheckUpdate offered = new AVLCheckUpdate();
                    offered.engine_version = source.getProperty("engine_version");
                    offered.virusLib_version = source.getProperty("virusLib_version");
                    offered.engine_size = size(base, source, "engine_file");
                    offered.virusLib_size = size(base, source, "virusLib_file");
                    offered.engine_update = isNewer(offered.engine_version, GetEngineVersion()) ? 1 : 0;
                    offered.virusLib_update =
                            isNewer(offered.virusLib_version, GetVirusDatabaseVersion()) ? 1 : 0;
                    check = offered;
                } catch (Exception e) {
                    Log.e(TAG, "update check failed", e);
                }
                final AVLCheckUpdate result = check;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.UpdateCheckEnd(result);
                    }
                });
            }
        });
    }

    /**
     * Downloads and installs what the source offers newer: UpdateStart, UpdateProgress (0 to 100)
     * and UpdateEnd (1 installed, 0 nothing newer, -1 failed and nothing changed).
     */
    public static void Update(final AVLUpdateCallback callback) {
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.UpdateStart();
                    }
                });
                int code;
                try {
                    code = runUpdate(callback);
                } catch (Exception e) {
                    Log.e(TAG, "update failed", e);
                    code = -1;
                }
                final int result = code;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.UpdateEnd(result);
                    }
                });
            }
        });
    }

    /** The same update behind the engine's own progress dialog; returns 0. */
    public static int Update(Context context, final AVLUpdateCompleteCallback callback) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("Atualizando o motor e a base de vírus");
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.show();
        Update(new AVLUpdateCallback() {
            @Override
            public void UpdateStart() {
            }

            @Override
            public void UpdateProgress(int progress) {
                dialog.setProgress(progress);
            }

            @Override
            public void UpdateEnd(int result) {
                dialog.dismiss();
                callback.UpdateComplete(result);
            }
        });
        return 0;
    }

    private static int runUpdate(final AVLUpdateCallback callback) throws IOException {
        URL base = updateBase();
        Properties source = readSource(base);
        String engineVersion = source.getProperty("engine_version");
        String virusLibVersion = source.getProperty("virusLib_version");
        boolean engineNewer = isNewer(engineVersion, GetEngineVersion());
        boolean virusLibNewer = isNewer(virusLibVersion, GetVirusDatabaseVersion());
        if (!engineNewer && !virusLibNewer) {
            return 0;
        }
        long total = (engineNewer ? size(base, source, "engine_file") : 0)
                + (virusLibNewer ? size(base, source, "virusLib_file") : 0);
        long[] done = {0};
        progress(callback, 0);
        if (engineNewer) {
            // The stand-in has no engine code to replace: the download only brings its version.
            download(base, source, "engine_file", total, done, callback);
        }
        Map<String, byte[]> signatures = null;
        if (virusLibNewer) {
            signatures = parseDatabase(
                    new String(download(base, source, "virusLib_file", total, done, callback), "UTF-8"));
        }
        synchronized (AVLEngine.class) {
            if (engineNewer) {
                sEngineVersion = engineVersion;
            }
            if (virusLibNewer) {
                sSignatures = signatures;
                sVirusLibVersion = virusLibVersion;
            }
        }
        return 1;
    }

    private static boolean isNewer(String offered, String installed) {
        return offered != null && !offered.equals(installed);
    }

    private static URL updateBase() throws IOException {
        String base = System.getProperty(UPDATE_URL_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            throw new IOException(UPDATE_URL_PROPERTY + " is not set");
        }
        return new URL(base.endsWith("/") ? base : base + "/");
    }

    private static Properties readSource(URL base) throws IOException {
        Properties source = new Properties();
        InputStream in = new URL(base, "update.properties").openStream();
        try {
            source.load(in);
        } finally {
            in.close();
        }
        return source;
    }

    private static URL fileUrl(URL base, Properties source, String key) throws IOException {
        String name = source.getProperty(key);
        if (name == null) {
            throw new IOException("update.properties has no " + key);
        }
        return new URL(base, name);
    }

    private static long size(URL base, Properties source, String key) throws IOException {
        long size = fileUrl(base, source, key).openConnection().getContentLengthLong();
        if (size < 0) {
            throw new IOException("no size for " + key);
        }
        return size;
    }

    private static byte[] download(URL base, Properties source, String key, final long total,
                                   final long[] done, final AVLUpdateCallback callback)
            throws IOException {
        return read(fileUrl(base, source, key).openStream(), new Progress() {
            @Override
            public void add(int bytes) {
                long before = done[0] * 100 / total;
                done[0] += bytes;
                long after = done[0] * 100 / total;
                if (after != before) {
                    progress(callback, (int) after);
                }
            }
        });
    }

    private interface Progress {
        void add(int bytes);
    }

    private static void progress(final AVLUpdateCallback callback, final int percent) {
        postAndWait(new Runnable() {
            @Override
            public void run() {
                callback.UpdateProgress(percent);
            }
        });
    }

    /** One signature a line, Name=hex bytes; a malformed line throws. */
    private static Map<String, byte[]> parseDatabase(String text) {
        Map<String, byte[]> signatures = new LinkedHashMap<String, byte[]>();
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            int eq = line.indexOf('=');
            String hex = eq > 0 ? line.substring(eq + 1).trim() : "";
            if (hex.isEmpty() || hex.length() % 2 != 0) {
                throw new IllegalArgumentException("bad database line: " + line);
            }
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            signatures.put(line.substring(0, eq).trim(), bytes);
        }
        return signatures;
    }

    private static byte[] read(InputStream in, Progress progress) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                if (progress != null) {
                    progress.add(n);
                }
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // ---- versions ----

    public static synchronized String GetEngineVersion() {
        return sEngineVersion;
    }

    public static synchronized String GetVirusDatabaseVersion() {
        return sVirusLibVersion;
    }

    public static String GetOpenSDKVersion() {
        return SDK_VERSION;
    }

    // ---- main looper ----

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Posts to the main looper and waits until it has run, so the callbacks keep pace. */
    private static void postAndWait(final Runnable runnable) {
        final CountDownLatch done = new CountDownLatch(1);
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
