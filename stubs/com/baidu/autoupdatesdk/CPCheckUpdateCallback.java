// Stand-in for the update SDK's check callback (no registry serves the SDK).
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    /** (info, null): a newer release; (info, install): its package is already downloaded; (null, null): none. */
    void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall);
}
