/*
 * Stand-in for Getui's com.igexin.sdk.PushManager: no push service runs here, so turning push on
 * or off changes nothing.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void turnOnPush(Context context) {
    }

    public void turnOffPush(Context context) {
    }
}
