/*
 * Runs one resumable HTTP download per task on a shared thread pool. It writes into a partial file
 * under the user's TempDir and renames it to the task's target path once every byte has arrived.
 * The worker reports progress with message codes: 1 start, 2 stopped, 3 progress, -1 error and 4
 * done. A main-looper Handler turns each code into a state on the bean, persists progress through
 * DownloadDao and notifies the registered listeners. The fields fileSize, downloadedSize,
 * retryCount and thread are shared by the caller, the worker and the handler. stop and cancel only
 * act on a worker that start has created.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torverex.base.utils.LogUtils;
import com.torverex.base.utils.ToastUtils;
import com.torverex.book.download.DownloadInfoBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 描述: 下载功能核心实体类。每一个实体类对应一条下载任务
 */
public class DownloadTask {
    //下载完成后的移除回调
    public DownloadCallback callback;
    //下载任务的关键参数，taskid主要参数
    private DownloadInfoBean taskInfo;
    //数据库操作类
    private DownloadDao store;

    //下载线程池
    private ThreadPoolExecutor executor;
    //当前下载线程
    private DownloadThread thread;
    /**
     * Used only as the first argument of deleteByUserAndTask in cancel; the partial file's
     * location comes from saveDir instead.
     */
    private String tempDir;
    //是否忙碌，暂无用
    private boolean busy;
    //是否持久化下载进度到数据库
    private boolean persistent = true;

    //文件总大小 byte
    private long fileSize = 0;
    //下载文件大小 byte
    private long downloadedSize = 0;

    //出现意外后 重试次数
    private int retryCount = 0;
    //意外后 重试总次数
    private int retryMax = 3;

    /**
     * Fixed at construction from getTempDirPath, so a later setUserId does not move this task's
     * partial file.
     */
    private String saveDir;

    /**
     * Keyed by the caller's reference string, so registering again under the same reference
     * replaces the earlier listener.
     */
    private HashMap<String, DownloadListener2> listeners;

    /**
     * 接收下载状态的Handler, on the main looper whatever thread builds the task
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, so state changes and listener callbacks happen there. Codes
            // other than the five handled below are ignored, and msg.arg1 is never read.
            if (msg.what == 1) {
                //开始下载
                taskInfo.setDownloadState(1);
                LogUtils.INSTANCE.logDebug("开始下载:" + taskInfo.getContent());
                notifyStart();
            } else if (msg.what == 2) {
                //停止下载
                taskInfo.setDownloadState(2);
                LogUtils.INSTANCE.logDebug("停止下载" + taskInfo.getContent());
                notifyStopped();
            } else if (msg.what == 3) {
                //下载中
                taskInfo.setDownloadState(3);
                LogUtils.INSTANCE.logDebug("下载中" + taskInfo.getContent());
                notifyDownloading();
            } else if (msg.what == -1) {
                //下载出错
                taskInfo.setDownloadState(-1);
                LogUtils.INSTANCE.logDebug("下载出错" + taskInfo.getContent());
                notifyError();
            } else if (msg.what == 4) {
                //下载完成
                taskInfo.setDownloadState(4);
                // Only completion persists here, so the stored record carries state 4 along with
                // the final byte count.
                saveProgressState();
                LogUtils.INSTANCE.logDebug("下载完成" + taskInfo.getContent());
                notifyFinished();
            }
        }
    };

    /**
     * 构造方法
     * @param saveDb 是否进行数据库本地化存储（默认即可）
     */
    public DownloadTask(DownloadInfoBean taskInfo, ThreadPoolExecutor executor, String tempDir, boolean saveDb) {
        this.executor = executor;
        this.tempDir = tempDir;
        // Copying the stored sizes lets a task rebuilt from a saved record resume at its saved
        // offset instead of zero.
        this.fileSize = taskInfo.getFileSize();
        this.downloadedSize = taskInfo.getDownloadSize();
        this.store = new DownloadDao();
        this.listeners = new HashMap<>();

        this.taskInfo = taskInfo;
        this.saveDir = DownloadPaths.getTempDirPath();

        if (saveDb) {
            saveProgressState();
        }
    }

    public DownloadInfoBean getTaskInfo() {
        return taskInfo;
    }

    public String getTaskId() {
        return  this.taskInfo.getTaskId();
    }

    /**
     * 开始下载
     */
    public void start() {
        // A second start on a running task does nothing. Resetting retryCount lets a task that
        // used up its retries try again.
        if (this.thread == null) {
            this.retryCount = 0;
            // Queued before the worker is submitted, so onStarted comes before any message the
            // worker sends.
            handler.sendEmptyMessage(1);
            this.thread = new DownloadThread();
            executor.execute(thread);
        }
    }

    /**
     * 停止下载
     */
    public void stop() {
        if (this.thread != null) {
            // stopThread ends the read loop, saves progress when the size is known and posts code
            // 2. executor.remove then drops the worker if it is still waiting in the queue.
            thread.stopThread();
            this.executor.remove(thread);
            this.thread = null;
        }
    }

    /**
     * 移除下载监听，但是并不释放下载，等下次启动activity可以重新设置监听
     */
    public void removeListener(String reference) {
        if (listeners.containsKey(reference)) {
            listeners.remove(reference);
        }
    }

    /**
     * 设置某个Activity 下载回调接口与ta的标识（一般为this）
     * @param reference 标识
     * @param listener 下载回调接口
     */
    public void setListener(String reference, DownloadListener2 listener) {
        // Passing a null listener unregisters the reference instead of storing null.
        if (listener == null) {
            removeListener(reference);
        } else {
            listeners.put(reference, listener);
        }
    }

    /**
     * 取消下载并删除下载记录、临时文件和目标文件
     */
    public void cancel() {
        if (this.thread != null) {
            thread.stopThread();
            this.thread = null;
        }

        // Deletes the stored record, then the partial file and the finished file. A worker stopped
        // above still posts code 2, so listeners receive onPaused.
        store.deleteByUserAndTask(tempDir, taskInfo.getTaskId());
        // The partial file is named "(taskId)fileName" after sanitizing; for example task "42"
        // with "a.mp4" gives TempDir/(42)a.mp4.
        File temp = new File(saveDir + "/(" + DownloadPaths.sanitizeFileName(taskInfo.getTaskId()) + ")" + DownloadPaths.sanitizeFileName(taskInfo.getFileName()));
        if (temp.exists()) {
            temp.delete();
        }
        File file = new File(taskInfo.getFilePath());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns true when the directory exists or mkdirs creates it. Any exception is printed and
     * yields false.
     */
    private boolean ensureDir() {
        boolean isOK = false;
        try {
            File f = new File(this.saveDir);
            if (f.exists()) {
                isOK = true;
            } else {
                isOK = f.mkdirs();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isOK;
    }

    private void saveProgressState() {
        if (persistent) {
            // Copies the live counter into the bean first, so the stored offset matches the bytes
            // written to the partial file.
            taskInfo.setDownloadSize(downloadedSize);
            store.saveDownloadInfo(taskInfo);
        }
    }

    private void notifyStart() {
        if (!this.listeners.isEmpty()) {
            for (DownloadListener2 listener : this.listeners.values()) {
                listener.onStarted(getTaskInfo());
            }
        }
    }

    private void notifyStopped() {
        // Without persistence a stop discards the offset, so the next start begins again from byte
        // zero.
        if (!persistent) {
            this.downloadedSize = 0;
        }

        if (!this.listeners.isEmpty()) {
            for (DownloadListener2 listener : this.listeners.values()) {
                listener.onPaused(getTaskInfo(), persistent);
            }
        }
    }

    private void notifyDownloading() {
        if (!this.listeners.isEmpty()) {
            for (DownloadListener2 listener : this.listeners.values()) {
                listener.onStatusChanged(getTaskInfo(), persistent);
            }
        }
    }

    private void notifyError() {
        if (!this.listeners.isEmpty()) {
            for (DownloadListener2 listener : this.listeners.values()) {
                listener.onFailed(getTaskInfo());
            }
        }
    }

    private void notifyFinished() {

        if (!this.listeners.isEmpty()) {
            for (DownloadListener2 listener : this.listeners.values()) {
                listener.onCompleted(getTaskInfo());
            }
        }
        // Runs after the listeners and only on completion, giving the callback's owner the task id
        // to drop.
        if (this.callback != null) {
            this.callback.onRemoved(taskInfo.getTaskId());
        }
    }

    /**
     * 下载成功后，将临时文件移动到目标路径
     * @return 是否移动成功
     */
    public boolean commitFile() {
        File file = new File(taskInfo.getFilePath());
        if (file.exists()) {
            // Any file already at the target path is removed first, so the finished download takes
            // its place.
            file.delete();
        }
        String temFile = saveDir + "/(" + DownloadPaths.sanitizeFileName(taskInfo.getTaskId()) + ")" + DownloadPaths.sanitizeFileName(taskInfo.getFileName());
        File temp = new File(temFile);
        // The parent directory is the text before the last "/"; for example "/x/y/a.mp4" gives
        // "/x/y", which is created if absent.
        String dir = taskInfo.getFilePath().substring(0, taskInfo.getFilePath().lastIndexOf("/"));
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        // A false result makes the worker delete the partial file, reset the record to zero and
        // post -1.
        return temp.renameTo(file);
    }

    /**
     * Called from notifyFinished with the completed task's id.
     */
    public interface DownloadCallback {
        void onRemoved(String taskId);
    }

    /**
     * A new worker is created by each start. Its connection, stream and file fields carry over
     * between retry attempts within one run.
     */
    private class DownloadThread extends Thread {
        private URL url;
        private HttpURLConnection connection;
        private RandomAccessFile output;
        //已下载的百分比
        private int downloadedPercent = -1;
        private InputStream is;
        /**
         * Volatile because stopThread is called from the caller's thread while the read loop polls
         * this flag.
         */
        private volatile boolean isRunning;

        public DownloadThread() {
            this.isRunning = true;
        }

        public void stopThread() {
            this.isRunning = false;
            //不再重试
            retryCount = retryMax;
            if (fileSize > 0) {
                saveProgressState();
            }

            handler.sendEmptyMessage(2);
        }

        @Override
        public void run() {
            // Each pass is one attempt. With retryMax 3, persistent mode allows up to three
            // attempts, and the third failure posts -1.
            while (isRunning && DownloadTask.this.retryCount < DownloadTask.this.retryMax) {
                try {
                    // A record that is already complete posts a progress message (code 3), not
                    // completion, and ends without connecting.
                    if (downloadedSize == fileSize && downloadedSize > 0) {
                        //判断已经下完并回调
                        busy = false;
                        //不再重试
                        retryCount = retryMax;
                        Message message = new Message();
                        message.what = 3;
                        message.arg1 = 100;
                        handler.sendMessage(message);
                        thread = null;
                        return;
                    }
                    url = new URL(taskInfo.getUrl());
                    connection = (HttpURLConnection) url.openConnection();
                    // The connect timeout is 10,000 ms and the read timeout is 3,600,000 ms (one
                    // hour).
                    connection.setConnectTimeout(5 * 2000);
                    connection.setReadTimeout(1000 * 60 * 60);
                    //文件大小为0 或没有临时文件
                    if (fileSize < 1) {
                        //第一次下载该文件，或删除了下载记录
                        prepareFile();
                    } else {
                        File temp = new File(saveDir + "/(" + DownloadPaths.sanitizeFileName(taskInfo.getTaskId()) + ")" + DownloadPaths.sanitizeFileName(taskInfo.getFileName()));
                        if (temp.exists()) {
                            //第2-N次下载临时文件存在，继续下载
                            output = new RandomAccessFile(saveDir + "/(" + DownloadPaths.sanitizeFileName(taskInfo.getTaskId()) + ")" + DownloadPaths.sanitizeFileName(taskInfo.getFileName()), "rwd");
                            //移动到指定的字节位置下载
                            output.seek(downloadedSize);
                            // Asks the server to send from the saved offset; for example 5000000
                            // downloaded bytes gives "bytes=5000000-", written at the matching
                            // file position.
                            connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
                        } else {
                            //重置下载记录，从头开始下载
                            fileSize = 0;
                            // With no partial file the saved offset is meaningless, so the record
                            // is reset to zero and persisted before the file is rebuilt.
                            downloadedSize = 0;
                            saveProgressState();
                            prepareFile();
                        }
                    }

                    //文件大小为0
                    if (fileSize <= 0) {
                        // The size is still unknown after prepareFile, so the worker posts the
                        // stopped code, ends retries and calls taskInfo.delete().
                        busy = false;
                        Message message = new Message();
                        message.what = 2;
                        message.arg1 = 100;
                        handler.sendMessage(message);
                        //不再重试
                        retryCount = retryMax;
                        thread = null;
                        taskInfo.delete();
                        return;
                    }
                    //文件有大小
                    is = connection.getInputStream();
                    byte[] buffer = new byte[1024 * 1024];
                    int offset;
                    long currentTime = System.currentTimeMillis();
                    long nowTime;

                    // The read happens before isRunning is checked, so a chunk read after a stop
                    // is dropped unwritten and downloadedSize stays equal to the bytes written.
                    while ((offset = is.read(buffer)) != -1 && isRunning) {
                        //写入本地文件
                        output.write(buffer, 0, offset);
                        //更新本地记录数
                        downloadedSize += offset;
                        //更新实体中的下载大小
                        taskInfo.setDownloadSize(downloadedSize);
                        //更新当前已下载的百分比
                        int downloadPercent = (int) ((downloadedSize * 100L) / fileSize);
                        // Multiplying in long before dividing keeps precision; for example
                        // 30,000,000 of 120,000,000 bytes gives 25.
                        nowTime = System.currentTimeMillis();
                        //进度增加并且距上次通知超过两秒，避免因为刷新频繁导致UI界面卡死

                        if (downloadPercent > this.downloadedPercent && (nowTime - currentTime) > 2000) {
                            // Only notified percentages are recorded, so a rise skipped inside the
                            // two-second window is reported by a later chunk.
                            this.downloadedPercent = downloadPercent;
                            handler.sendEmptyMessage(3);
                            currentTime = nowTime;
                        }
                    }
                    // A stopped loop leaves the sizes unequal and stopThread has already sent 2;
                    // only a stream that ends early while running reports -1 here.
                    if (downloadedSize == fileSize) {
                        //判断已经下完并回调
                        boolean isSuccess = commitFile();
                        if (isSuccess) {
                            // Code 4 makes the handler persist state 4, notify the listeners and
                            // then call the removal callback.
                            handler.sendEmptyMessage(4);
                        } else {
                            //保存文件失败，删除临时文件
                            File tempFile = new File(saveDir + "/(" + DownloadPaths.sanitizeFileName(taskInfo.getTaskId()) + ")" + DownloadPaths.sanitizeFileName(taskInfo.getFileName()));
                            tempFile.delete();
                            fileSize = 0;
                            downloadedSize = 0;
                            saveProgressState();
                            handler.sendEmptyMessage(-1);
                        }

                        thread = null;

                        busy = false;
                    } else if (isRunning) {
                        // Saving the partial offset lets a later start resume with a Range
                        // request.
                        saveProgressState();
                        thread = null;
                        busy = false;
                        handler.sendEmptyMessage(-1);
                    }
                    //不再重试
                    if (isRunning) {
                        // A pass that ran to its end without a stop finishes the run instead of
                        // looping back for another attempt.
                        retryCount = retryMax;
                    }
                } catch (Exception e) {
                    // Only a running worker counts failures. In persistent mode the next pass
                    // reconnects and resumes from the current downloadedSize; on the last allowed
                    // failure it saves progress, leaves the pool and posts -1.
                    if (isRunning) {
                        if (persistent) {
                            retryCount++;
                            if (retryCount >= retryMax) {
                                if (fileSize > 0) {
                                    saveProgressState();
                                }
                                executor.remove(thread);
                                thread = null;
                                busy = false;
                                handler.sendEmptyMessage(-1);
                            }
                        } else {
                            // Without persistence a failure resets the offset and ends the run
                            // with no retry.
                            downloadedSize = 0;
                            retryCount = retryMax;
                            busy = false;
                            thread = null;
                            handler.sendEmptyMessage(-1);
                        }
                    }
                    // The toast is shown for every caught exception, including each retried one
                    // and those thrown after a stop. An exact out-of-space message gets its own
                    // text.
                    if (e instanceof IOException) {
                        String message = e.getMessage();
                        if ("write failed: ENOSPC (No space left on device)".equals(message)) {
                            ToastUtils.showToastOnMain("内存不足，请清理后重试");
                        } else {
                            ToastUtils.showToastOnMain("文件写入错误，请检测内存是否充足");
                        }
                    } else {
                        ToastUtils.showToastOnMain("下载错误，请稍后重试");
                    }
                    e.printStackTrace();
                } finally {
                    // The connection, stream and file are released after every pass, so each retry
                    // opens fresh ones.
                    try {
                        if (this.connection != null) {
                            this.connection.disconnect();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    try {
                        if (this.is != null) {
                            this.is.close();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    try {
                        if (this.output != null) {
                            this.output.close();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }

        /**
         * 获取输出流，并更新实体文件大小
         *
         * @throws Exception
         */
        private void prepareFile() throws Exception {
            // getContentLength returns an int and yields -1 when the length is unknown or too
            // large for an int, which is why that case gets the 2G notice.
            long filesize = connection.getContentLength();
            //能获知文件大小时创建临时文件
            if (filesize > 0) {
                // Creates TempDir, opens the partial file in "rwd" mode and preallocates it to the
                // full length, so later writes can land at any offset.
                ensureDir();
                //创建输出流
                output = new RandomAccessFile(saveDir + "/(" + DownloadPaths.sanitizeFileName(taskInfo.getTaskId()) + ")" + DownloadPaths.sanitizeFileName(taskInfo.getFileName()), "rwd");

                //RandomAccessFile能随意设置要写到的文件指针位置
                output.setLength(filesize);
                //更新实体大小
                taskInfo.setFileSize(filesize);
                //修改当前大小
                fileSize = filesize;
                // Persists the new size only while running, so a stopped worker does not write a
                // fresh record.
                if (isRunning) {
                    saveProgressState();
                }

            } else {
                //无法获知文件大小
                ToastUtils.showToastOnMain("暂不支持缓存2G以上视频");

            }
        }
    }
}
