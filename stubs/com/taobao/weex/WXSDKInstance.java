package com.taobao.weex;

import android.content.Context;

/** Stand-in for the uni-app runtime's Weex page instance: the host makes it on its Activity. */
public class WXSDKInstance {
  private final Context context;

  public WXSDKInstance(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }
}
