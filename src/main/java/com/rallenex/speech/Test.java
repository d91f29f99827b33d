/*
 * Offers two test methods to script pages: a synchronous call returning JSON with a fixed "code"
 * message, and a method that only logs.
 */
package com.rallenex.speech;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class Test extends WXModule {
  @JSMethod(uiThread = false)
  public JSONObject testSyncFunc() {
    JSONObject jsonObject = new JSONObject();
    System.out.println("来了老弟。。。。。。。。。。");
    jsonObject.put("code", "来了啊老弟");
    return jsonObject;
  }
  @JSMethod(uiThread = false)
  public void test2() {
    Log.e("测试test2", "测试test2");
  }
}
