/*
 * Runs the update screen. It fills in the app name and installed version, then asks
 * BDAutoUpdateSDK whether a newer release exists. If none exists, the content text reports that
 * the app is up to date. Otherwise it shows the new version and change log and starts a download,
 * whose progress drives the percent text and bar. A finished download goes straight to the install
 * call, and a failure shows its message. Each step starts only from the previous step's callback.
 */
package com.evlatec.TiffFactory;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;

public class DownLoad extends Activity {
    /**
     * These are filled in onCreate and written later by the callbacks; MyActivityTest reads them
     * directly, so they stay package-private.
     */
    TextView AppName,AppVersionOld,AppVersionNew,AppLog,percent,content;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_download);
        AppName = findViewById(R.id.AppName);
        AppVersionOld = findViewById(R.id.AppVersionOld);
        AppVersionNew = findViewById(R.id.AppVersionNew);
        AppLog = findViewById(R.id.AppLog);
        percent = findViewById(R.id.percent);
        content = findViewById(R.id.content);
        progressBar = findViewById(R.id.progressBar);
        AppName.setText(R.string.app_name);
        // Help.versionName gives "Unknown" when the package lookup fails.
        AppVersionOld.setText(Help.versionName(this));
        BDAutoUpdateSDK.cpUpdateCheck(this, new CPCheckUpdateCallback() {
            @Override
            public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall) {
                // A null info means no newer release, so the new-version, log and progress views
                // are left empty.
                if (appUpdateInfo == null){
                    content.setText("已是最新版本！");
                    return;
                }
                AppVersionNew.setText(appUpdateInfo.getAppVersionName());
                // The change log separates lines with <br>, so "A<br>B" shows as two lines.
                AppLog.setText(appUpdateInfo.getAppChangeLog().replace("<br>", "\n"));
                BDAutoUpdateSDK.cpUpdateDownload(DownLoad.this, appUpdateInfo, new CPUpdateDownloadCallback() {
                    @Override
                    public void onPercent(int i, long received, long total) {
                        percent.setText(i + "%");
                        progressBar.setProgress(i);
                    }
                    @Override
                    public void onDownloadComplete(String path) {
                        // The finished package is handed to the install step at once, with no
                        // confirmation on this screen.
                        BDAutoUpdateSDK.cpUpdateInstall(DownLoad.this, path);
                    }
                    @Override
                    public void onFail(Throwable error, String message) {
                        // On failure the bar keeps its last value and only the content text
                        // changes.
                        content.setText("下载失败：" + message);
                    }
                });
            }
        });
    }
}
