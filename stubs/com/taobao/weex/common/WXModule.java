package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

/** Stand-in for the Weex module base of the uni-app runtime: the host sets the page instance. */
public abstract class WXModule {
  public WXSDKInstance mWXSDKInstance;

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  }
}
