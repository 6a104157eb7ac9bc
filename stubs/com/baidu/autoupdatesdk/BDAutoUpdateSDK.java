// Stand-in for the update SDK and its release server, which no registry serves. The server is
// the properties file that autoupdate.url names (see README); unset or unreadable, no release.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class BDAutoUpdateSDK {
    /** Reads the release off the main thread and answers on it. */
    public static void cpUpdateCheck(Context context, CPCheckUpdateCallback callback) {
        new Thread(() -> {
            AppUpdateInfo info = newerRelease(context);
            File file = info == null ? null : packageFile(context, info);
            AppUpdateInfoForInstall install = file != null && file.exists()
                    ? new AppUpdateInfoForInstall(file.getPath()) : null;
            onMain(() -> callback.onCheckUpdateCallback(info, install));
        }).start();
    }

    /** Copies the release's package into the external cache folder, reporting on the main thread. */
    public static void cpUpdateDownload(Context context, AppUpdateInfo info, CPUpdateDownloadCallback callback) {
        new Thread(() -> {
            File file = packageFile(context, info);
            try {
                URLConnection connection = new URL(info.url).openConnection();
                long total = connection.getContentLengthLong(), received = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        received += n;
                        final long done = received;
                        onMain(() -> callback.onPercent(total > 0 ? (int) (done * 100 / total) : 0, done, total));
                    }
                }
                onMain(() -> callback.onDownloadComplete(file.getPath()));
            } catch (Exception e) {
                file.delete();
                onMain(() -> callback.onFail(e, e.toString()));
            }
        }).start();
    }

    public static void cpUpdateInstall(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static AppUpdateInfo newerRelease(Context context) {
        try (InputStream in = new URL(System.getProperty("autoupdate.url")).openStream()) {
            Properties release = new Properties();
            release.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            int code = Integer.parseInt(release.getProperty("versionCode").trim());
            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return code <= installed ? null : new AppUpdateInfo(code, release.getProperty("versionName"),
                    release.getProperty("changeLog", ""), release.getProperty("url"));
        } catch (Exception e) {
            return null;
        }
    }

    private static void onMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    private static File packageFile(Context context, AppUpdateInfo info) {
        return new File(context.getExternalCacheDir(), context.getPackageName() + "-" + info.versionCode + ".apk");
    }
}
