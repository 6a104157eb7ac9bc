/*
 * Runs the about screen: it shows the installed version and, from Check, runs an update check that
 * opens DownLoad when a newer release exists and toasts the up-to-date text otherwise. DownLoad
 * runs its own check, so nothing found here is passed along. versionName is the version lookup
 * shared with DownLoad.
 */
package com.evlatec.TiffFactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;

public class Help extends Activity {
    TextView tv_version;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        tv_version = findViewById(R.id.tv_version);
        tv_version.setText("版本：" + versionName(this));
    }
    /** btn_check: a newer release opens DownLoad. */
    public void Check(View v){
        // The answer comes through the callback, so Check returns before any screen or toast
        // appears.
        BDAutoUpdateSDK.cpUpdateCheck(this, new CPCheckUpdateCallback() {
            @Override
            public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall) {
                if (appUpdateInfo != null){
                    startActivity(new Intent(Help.this, DownLoad.class));
                }else Toast.makeText(Help.this, "已是最新版本！", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Reads this app's own PackageInfo with no extra flags, returning "Unknown" only on
     * NameNotFoundException.
     */
    static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown";
        }
    }
}
