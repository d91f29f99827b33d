/*
 * Runs one pass over an InitConfig and the app's package, writing one line per problem into a
 * fresh buffer. The finished text is stored before the handler message is sent, so the receiver
 * can read it with obtainDebugMessage. Both methods are synchronized, so a reader that calls
 * during a pass waits for it to end instead of seeing partial text.
 */
package com.rallenex.speechtts.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.rallenex.speechtts.control.InitConfig;

import java.io.File;

/**
 * Checks the synthesis setup (the keys, the offline model files, the app's permissions), then hands
 * itself to the handler as message 100; obtainDebugMessage returns what it found.
 */
public class AutoCheck {
    private final Context context;
    /**
     * Empty until the first check finishes; each later check replaces it whole.
     */
    private String debugMessage = "";

    private AutoCheck(Context context) {
        this.context = context;
    }

    public static AutoCheck getInstance(Context context) {
        return new AutoCheck(context);
    }

    public synchronized void check(InitConfig config, Handler handler) {
        StringBuilder found = new StringBuilder();
        checkKey(found, config.getAppId(), Auth.APP_ID);
        checkKey(found, config.getAppKey(), Auth.API_KEY);
        checkKey(found, config.getSecretKey(), Auth.SECRET_KEY);
        // Every map value is taken as a file path, so an entry that is not a path is reported as
        // unreadable.
        for (String path : config.getParams().values()) {
            if (!new File(path).canRead()) {
                found.append("[ERROR] offline model file cannot be read: ").append(path).append('\n');
            }
        }
        try {
            String[] permissions = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest requests none; an empty array takes
            // its place, so no warning is written.
            for (String permission : permissions == null ? new String[0] : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    found.append("[WARN] permission not granted: ").append(permission).append('\n');
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // With three empty keys the text is three [ERROR] lines, one per meta-data name; with
        // nothing found it is a fixed sentence rather than an empty string.
        debugMessage = found.length() == 0 ? "no problem found" : found.toString();
        handler.sendMessage(handler.obtainMessage(100, this));
    }

    public synchronized String obtainDebugMessage() {
        return debugMessage;
    }

    private static void checkKey(StringBuilder found, String value, String metaDataName) {
        if (TextUtils.isEmpty(value)) {
            found.append("[ERROR] no key in the app's meta-data ").append(metaDataName).append('\n');
        }
    }
}
