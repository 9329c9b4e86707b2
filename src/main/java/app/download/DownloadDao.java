/*
 * Stores and queries DownloadInfoBean rows through LitePal, where each row is identified by the
 * pair of user id and task id.
 */
package app.download;

import com.torverex.book.download.DownloadInfoBean;

import java.util.List;

import org.litepal.LitePal;

public class DownloadDao {

    /**
     * 保存下载信息
     */
    public void saveDownloadInfo(DownloadInfoBean downloadInfoBean) {
        //如果已存在,更新
        downloadInfoBean.saveOrUpdate("userId = ? and taskId = ?", downloadInfoBean.getUserId(), downloadInfoBean.getTaskId());
    }

    /**
     * 查询该用户的全部下载信息
     */
    public List<DownloadInfoBean> findByUserId(String userId) {
        // DownloadManager.loadTasks uses this list to rebuild the in-memory tasks of the logged-in
        // user.
        return LitePal.where("userId = ?", userId).find(DownloadInfoBean.class);
    }

    public void deleteByUserAndTask(String userId, String taskId) {
        // Only rows that match both ids are deleted, so the same task id stored under another user
        // is kept.
        LitePal.deleteAll(DownloadInfoBean.class, "userId = ? and taskId = ?", userId, taskId);
    }
}
