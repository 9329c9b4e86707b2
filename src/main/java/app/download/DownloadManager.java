/*
 * Keeps the logged-in user's download tasks in memory and sends start, pause and removal requests
 * to them by task id; loadTasks rebuilds the list from LitePal rows. A task id is the lowercase
 * MD5 of the item id joined with the user id, so the same item maps to different tasks for
 * different users. Listeners live in a keyed map and are copied onto each task when it is created
 * or loaded. They are also added to or removed from every existing task. All tasks share one
 * executor.
 */
package app.download;

import com.torverex.base.utils.EncryptUtils;
import com.torverex.base.utils.ToastUtils;
import com.torverex.book.download.DownloadInfoBean;
import com.torverex.book.utils.LoginUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {
    public static DownloadManager instance;

    public DownloadDao dao;

    public List<DownloadTask> tasks = new ArrayList<>();
    public Map<String, DownloadListener2> listeners = new HashMap<>();

    public DownloadManager() {
        // Field initializers, including executor further down, run before this body, so loadTasks
        // can already pass the executor to the tasks.
        loadTasks();
    }

    /**
     * The instance is created lazily without locking, and the first call loads tasks for whoever
     * is logged in at that moment.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * With one core thread and one maximum thread, at most one submitted job runs at a time, and
     * up to 1500 more can wait in the queue.
     */
    public ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
            60, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(1500));

    /**
     * The item id also serves as the file-name key, and path is left null so that addTaskInternal
     * builds it.
     */
    public boolean addTask(long itemId, String playUrl, String name, int type) {
        if (!LoginUtils.INSTANCE.isLoggedIn()) return false;
        String taskKey = String.valueOf(itemId);
        String path = null;
        return addTaskInternal(itemId, playUrl, taskKey, name, type, path);
    }

    public final boolean addTaskInternal(long itemId, String playUrl, String taskKey, String title, int type, String path) {
        //判断是否已登陆
        long userid = LoginUtils.INSTANCE.getUserId();
        // When this is called directly with a user id of zero or less, a toast is shown and
        // nothing is added.
        if (userid <= 0) {
            ToastUtils.showToastOnMain("请先登录");
            return false;
        }

        String taskId = buildTaskId(itemId);
        // A duplicate id returns false and leaves the existing task untouched.
        if (!hasTask(taskId)) {
            if (path == null) {
                // For example, key 42 with type 2 gives the temp dir, then "/(", the sanitized id,
                // ")42.mp4"; any type other than 1 or 2 gets no extension.
                path = DownloadPaths.getTempFilePath() + "/" + "(" +
                        DownloadPaths.sanitizeFileName(taskId) + ")" + taskKey;
                if (type == 1) {
                    path = path + ".mp3";
                } else if (type == 2) {
                    path = path + ".mp4";
                }
            }
            DownloadInfoBean downloadInfoBean = new DownloadInfoBean(
                    String.valueOf(userid),
                    taskId,
                    playUrl,
                    path,
                    taskKey,
                    itemId,
                    0,
                    0,
                    type,
                    title
            );
            // A new task is started at once, before the manager's listeners are copied onto it.
            DownloadTask downloadTask = new DownloadTask(downloadInfoBean, executor, String.valueOf(userid), true);
            downloadTask.start();

            for (String key : listeners.keySet()) {
                downloadTask.setListener(key, listeners.get(key));
            }
            tasks.add(downloadTask);
            return true;
        }
        return false;
    }

    /**
     * The listener is kept in the map for tasks made later and is also set on every current task;
     * reusing a key replaces the earlier listener in the map.
     */
    public void addListener(String key, DownloadListener2 listener) {
        listeners.put(key, listener);
        for (int i = 0; i < tasks.size(); i++) {
            tasks.get(i).setListener(key, listener);
        }
    }

    /**
     * This switches the paths to the given user, but loadTasks reloads the tasks of LoginUtils'
     * current user id rather than this argument.
     */
    public void clearUserData(String userId) {
        DownloadPaths.setUserId(userId);
        loadTasks();
    }

    public void removeTask(long itemId) {
        removeTaskById(buildTaskId(itemId));
    }

    /**
     * Only the first task with this id is cancelled and removed, and the break right after remove
     * stops the loop from stepping over shifted elements.
     */
    public void removeTaskById(String taskId) {
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);
            if (task.getTaskId().equals(taskId)) {
                task.cancel();
                tasks.remove(task);
                break;
            }
        }
    }

    public ArrayList<DownloadInfoBean> getTasksByType(int type) {
        ArrayList<DownloadInfoBean> result = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            DownloadInfoBean info = tasks.get(i).getTaskInfo();
            if (info.getType() == type) {
                result.add(info);
            }
        }
        return result;
    }

    public String buildTaskId(long itemId) {
        if (!LoginUtils.INSTANCE.isLoggedIn()) return "";
        // For example, item 42 for user 7 hashes the string "42&7"; a logged-out caller gets the
        // empty id instead.
        return EncryptUtils.md5(itemId + "&" + LoginUtils.INSTANCE.getUserId()).toLowerCase();
    }

    public final boolean hasTask(String taskId) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getTaskId().equals(taskId)) {
                return true;
            }
        }
        return false;
    }

    public final void loadTasks() {
        long userId = LoginUtils.INSTANCE.getUserId();
        // stop is called on every current task before the list is cleared, because after clear()
        // those tasks can no longer be reached.
        pauseAll();
        tasks.clear();
        // Tasks and their files are the logged-in user's; with no user none is listed.
        if (userId > 0) {
            DownloadPaths.setUserId(String.valueOf(userId));
            dao = new DownloadDao();
            //加载该用户已保存的任务
            List<DownloadInfoBean> infoBeans = dao.findByUserId(String.valueOf(userId));
            if (infoBeans.size() > 0) {
                for (int i = 0; i < infoBeans.size(); i++) {
                    DownloadInfoBean info = infoBeans.get(i);
                    // Saved states 1 and 3 are rewritten to 2 on load, and loaded tasks are
                    // created with the last flag false and are not started here.
                    if (info.getDownloadState() == 1 || info.getDownloadState() == 3) {
                        info.setDownloadState(2);
                    }
                    DownloadTask task = new DownloadTask(info, executor, String.valueOf(userId), false);
                    for (String key : listeners.keySet()) {
                        task.setListener(key, listeners.get(key));
                    }

                    tasks.add(task);
                }
            }
        }
    }

    public void removeListener(String key) {
        listeners.remove(key);
        for (int i = 0; i < tasks.size(); i++) {
            tasks.get(i).removeListener(key);
        }
    }

    public void startTask(long itemId) {
        startTaskById(buildTaskId(itemId));
    }

    public void startTaskById(String taskId) {
        // Starting is refused when no user is logged in, while pausing and removal still act.
        if (!LoginUtils.INSTANCE.isLoggedIn()) return;
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);
            if (task.getTaskId().equals(taskId)) {
                task.start();
                break;
            }
        }
    }

    public void pauseAll() {
        for (int i = 0; i < tasks.size(); i++) {
            tasks.get(i).stop();
        }
    }

    public void pauseTask(long itemId) {
        pauseTaskById(buildTaskId(itemId));
    }

    public void pauseTaskById(String taskId) {
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);
            if (task.getTaskId().equals(taskId)) {
                task.stop();
                break;
            }
        }
    }
}
