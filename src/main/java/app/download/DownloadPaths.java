/*
 * Builds the per-user download directories and strips characters that are invalid in file names.
 * The static userId is shared by every caller, so setUserId must run before a path is built for
 * that path to include the user.
 */
package app.download;

import android.os.Environment;

import app.base.core.application.BaseApplication;

public class DownloadPaths {
    public static String userId = "default_user_id";
    //正则形式的非法字符
    public static String[] invalidChars = new String[]{"/", "\\\\", "[*]", "[?]", "<", ">", "\"", "[|]"};

    /**
     * 未设置用户ID 可以不去调用setUserId方法
     */
    public static void setUserId(String userId) {
        DownloadPaths.userId = userId;
    }

    /**
     * 清理文件名中非法字符
     *
     * @param fileName 需要清理的文件名
     */
    public static String sanitizeFileName(String fileName) {
        if (fileName != null) {
            for (int i = 0; i < invalidChars.length; i++) {
                // Each entry is a regex, so metacharacters are bracketed and the backslash is
                // escaped; for example "a/b?c.txt" becomes "abc.txt". Null is returned unchanged.
                fileName = fileName.replaceAll(invalidChars[i], "");
            }
        }
        return fileName;
    }

    public static String getDownloadRootDir() {
        return BaseApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/fileDownload";
    }

    public static String getTempFilePath() {
        // With the default id this gives <external downloads
        // dir>/fileDownload/default_user_id/TempFile.
        return getDownloadRootDir() + "/" + userId + "/TempFile";
    }

    public static String getTempDirPath() {
        return getDownloadRootDir() + "/" + userId + "/TempDir";
    }
}
