/*
 * Callback contract for download task events, each given the task's DownloadInfoBean;
 * DownloadManager registers implementations under string keys on its tasks.
 */
package app.download;

import com.torverex.book.download.DownloadInfoBean;

public interface DownloadListener2 {
    void onStarted(DownloadInfoBean downloadInfoBean);

    void onCompleted(DownloadInfoBean downloadInfoBean);

    void onFailed(DownloadInfoBean downloadInfoBean);

    void onStatusChanged(DownloadInfoBean info, boolean userPaused);

    void onPaused(DownloadInfoBean info, boolean userPaused);
}
