package com.baidu.aip.asrwakeup3.core.mini;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.Map;

/**
 * Stand-in for Baidu's recognition self-check helper: it checks what it can see here, then hands
 * itself to the handler as message 100.
 */
public class AutoCheck {
  private final Context context;
  private final Handler handler;
  private final StringBuilder errors = new StringBuilder();

  public AutoCheck(Context context, Handler handler, boolean enableOffline) {
    this.context = context;
    this.handler = handler;
  }

  public void checkAsr(Map<String, Object> params) {
    if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
        != PackageManager.PERMISSION_GRANTED) {
      errors.append("[ERROR] RECORD_AUDIO permission is not granted\n");
    }
    handler.sendMessage(handler.obtainMessage(100, this));
  }

  public synchronized String obtainErrorMessage() {
    return errors.toString();
  }
}
