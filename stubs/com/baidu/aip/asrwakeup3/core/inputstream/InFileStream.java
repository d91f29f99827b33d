package com.baidu.aip.asrwakeup3.core.inputstream;

import android.content.Context;

/** Stand-in for Baidu's audio input helper: it keeps the Context that assets are read through. */
public class InFileStream {
  private static Context context;

  public static void setContext(Context context) {
    InFileStream.context = context;
  }

  public static Context getContext() {
    return context;
  }
}
