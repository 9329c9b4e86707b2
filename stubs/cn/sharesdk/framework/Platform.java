/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform: isClientValid answers whether the
 * platform's client app is installed. showUser signs in through an installed client: the db then
 * holds the account signed in to that client on this device (PlatformDb) and the listener's
 * onComplete is told; without the client it reports to onError. Sharing cannot run here and
 * reports so to onError.
 */
package cn.sharesdk.framework;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageManager;

public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final String clientPackage;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener platformActionListener;

    protected Platform(String name, String clientPackage) {
        this.name = name;
        this.clientPackage = clientPackage;
    }

    public String getName() {
        return name;
    }

    public boolean isClientValid() {
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            return false;
        }
        try {
            application.getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void isClientValid(ShareSDKCallback<Boolean> callback) {
        callback.onCallback(isClientValid());
    }

    /** Forgets the account of the last sign-in. */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    /** Single sign-on through the client is not run here either way. */
    public void SSOSetting(boolean disable) {
    }

    public PlatformActionListener getPlatformActionListener() {
        return platformActionListener;
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void share(ShareParams params) {
        cannotRun(ACTION_SHARE);
    }

    public void showUser(String account) {
        if (!isClientValid()) {
            cannotRun(ACTION_USER_INFOR);
            return;
        }
        db.signIn(name, clientPackage, ActivityThread.currentApplication());
        if (platformActionListener != null) {
            platformActionListener.onComplete(this, ACTION_USER_INFOR, db.toMap());
        }
    }

    private void cannotRun(int action) {
        if (platformActionListener != null) {
            platformActionListener.onError(this, action,
                    new UnsupportedOperationException(name + " cannot be reached from here (ShareSDK stand-in)"));
        }
    }

    public static class ShareParams {

        private String title;
        private String text;
        private String imageUrl;
        private String url;
        private int shareType;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
