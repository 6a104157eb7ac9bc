// Stand-in for the update SDK's download callback (no registry serves the SDK).
package com.baidu.autoupdatesdk;

public interface CPUpdateDownloadCallback {
    void onPercent(int percent, long received, long total);

    void onDownloadComplete(String path);

    void onFail(Throwable error, String message);
}
