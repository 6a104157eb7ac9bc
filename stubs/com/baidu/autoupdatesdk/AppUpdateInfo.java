// Stand-in for the update SDK's release description (no registry serves the SDK).
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    final int versionCode;
    final String versionName, changeLog, url;

    AppUpdateInfo(int versionCode, String versionName, String changeLog, String url) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.changeLog = changeLog;
        this.url = url;
    }

    public String getAppVersionName() {
        return versionName;
    }

    public String getAppChangeLog() {
        return changeLog;
    }
}
