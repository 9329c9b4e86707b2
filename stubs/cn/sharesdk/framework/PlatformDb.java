/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the platform's stored sign-in data.
 * No sign-in runs here, so it holds nothing and exports an empty JSON object.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    public String exportData() {
        return "{}";
    }
}
