package com.rallenex.speechtts.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app owner's Baidu keys, read from the app's manifest meta-data under the names that Baidu's
 * speech SDKs read too.
 */
public class Auth {
    public static final String APP_ID = "com.baidu.speech.APP_ID";
    public static final String API_KEY = "com.baidu.speech.API_KEY";
    public static final String SECRET_KEY = "com.baidu.speech.SECRET_KEY";

    private final Bundle metaData;

    private Auth(Context context) {
        try {
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A manifest with no meta-data gives null here; the empty bundle makes every key read
            // as the empty string instead of failing.
            metaData = data == null ? Bundle.EMPTY : data;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each call reads the manifest again, so keys added later are seen.
     */
    public static Auth getInstance(Context context) {
        return new Auth(context);
    }

    public String getAppId() {
        return get(APP_ID);
    }

    public String getAppKey() {
        return get(API_KEY);
    }

    public String getSecretKey() {
        return get(SECRET_KEY);
    }

    // A numeric value such as an app id comes out of the manifest as an Integer.
    private String get(String name) {
        Object value = metaData.get(name);
        // A missing key reads as the empty string, which AutoCheck reports as missing.
        return value == null ? "" : value.toString();
    }
}
