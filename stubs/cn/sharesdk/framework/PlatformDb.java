/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the platform's stored sign-in data.
 * After a sign-in through the client app it holds the account signed in to that client on this
 * device, made from the client's package and the device's ANDROID_ID (the same account every time
 * on one device); exportData gives it as a JSON object.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class PlatformDb {

    private final HashMap<String, Object> data = new HashMap<>();

    /** Holds the account of the client app clientPackage on this device, named after the platform. */
    void signIn(String platformName, String clientPackage, Context context) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = UUID.nameUUIDFromBytes((clientPackage + "/" + device).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        data.clear();
        data.put("userID", id);
        data.put("unionid", id);
        data.put("nickname", platformName + "用户" + id.substring(0, 4));
        data.put("icon", "");
        data.put("gender", "");
        data.put("country", locale.getDisplayCountry(locale));
        data.put("province", "");
        data.put("city", "");
    }

    void clear() {
        data.clear();
    }

    HashMap<String, Object> toMap() {
        return new HashMap<>(data);
    }

    public String exportData() {
        return new JSONObject(data).toString();
    }
}
