package com.torveza.ui.downloadapk;

import java.io.File;

/**
 * Outcome of AppUpdater's download, reported on the main thread.
 */
public interface INetDownloadCallBack {
    void success(File apkFile);

    /** Percent of the file received, 0..100, when the server tells the length. */
    void progress(int progress);

    void failed(Throwable throwable);
}
