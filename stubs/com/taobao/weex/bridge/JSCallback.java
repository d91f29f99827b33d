package com.taobao.weex.bridge;

/** Stand-in for Weex's callback into a page's JavaScript function. */
public interface JSCallback {
  /** Hands the page a value; the callback is used up. */
  void invoke(Object data);

  /** Hands the page a value; the callback may be called again. */
  void invokeAndKeepAlive(Object data);
}
