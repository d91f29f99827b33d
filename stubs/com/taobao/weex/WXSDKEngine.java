package com.taobao.weex;

import com.taobao.weex.common.WXModule;

/** Stand-in for the Weex engine of the uni-app runtime, which loads this project's modules. */
public class WXSDKEngine {
  /** A module that the host destroys with its page. */
  public abstract static class DestroyableModule extends WXModule {
    public abstract void destroy();
  }
}
