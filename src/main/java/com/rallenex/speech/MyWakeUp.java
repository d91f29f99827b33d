/*
 * Exposes keyword wake-up to script pages: start picks a keyword model file for the requested
 * keyword, creates the "wp" manager on first use, and starts listening. onEvent passes the
 * recognized word to the stored callback whenever the reported error code is zero. startTag blocks
 * repeated starts until stop or destroy clears it. Both stop paths send the stop request and allow
 * start to run again.
 */
package com.rallenex.speech;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.baidu.aip.asrwakeup3.core.inputstream.InFileStream;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.Map;
import java.util.TreeMap;

public class MyWakeUp extends WXSDKEngine.DestroyableModule implements  EventListener {
  private EventManager wakeup;
  private boolean logTime = true;
  private boolean initSDK = false;
  JSCallback msgCallBack;
  /**
   * True while no wake-up session is running; start only acts when it is set.
   */
  private boolean startTag = true;
  @JSMethod(uiThread = false)
  public void test(){
    Log.e("测试test", "测试tests");
  }
  private void initSDK(){
    wakeup = EventManagerFactory.create(mWXSDKInstance.getContext(), "wp");
    wakeup.registerListener(this);
    initSDK = true;
  }
  @JSMethod(uiThread = false)
  public void start(String keyword,JSCallback msgCallBack){
    if (startTag) {
      Log.e("<开始测试start>", "start");
      if (!initSDK) {
        initSDK();
      }
      this.msgCallBack = msgCallBack;
      // The sorted map orders the JSON keys alphabetically.
      Map<String, Object> params = new TreeMap<>();
      //是否获取音频音量大小
      params.put("accept-audio-volume", false);
      // 按唤醒词选择对应的唤醒词文件
      switch (keyword) {
        case "爱因斯坦":
          params.put("kws-file", "assets:///wakeup02.bin");
          break;
        case "马云马云":
          params.put("kws-file", "assets:///wakeup03.bin");
          break;
        case "八戒八戒":
        case "悟空悟空":
          params.put("kws-file", "assets:///wakeup05.bin");
          break;
        case "小兰同学":
        case "小兰小兰":
          params.put("kws-file", "assets:///wakeup11.bin");
          break;
        case "姑娘小兰":
        case "丽丽丽丽":
        case "王芳王芳":
          params.put("kws-file", "assets:///wakeup12.bin");
          break;
        case "阿涛阿涛":
        case "好人彦宏":
          params.put("kws-file", "assets:///wakeup13.bin");
          break;
        case "魔王化腾":
          params.put("kws-file", "assets:///wakeup10.bin");
          break;
        default:
          params.put("kws-file", "assets:///WakeUp.bin");
      }
      // Gives the input stream helper a context before wake-up starts.
      InFileStream.setContext(mWXSDKInstance.getContext());
      
      String json = new JSONObject(params).toString();
      wakeup.send("wp.start", json, null, 0, 0);
      startTag = false;
    }

  }
  
  @Override
  public void onEvent(String name, String params, byte[] data, int offset, int length) {

    Log.e("《onEvent》:", "识别的内容如下：");
    System.out.println(name);
    System.out.println(params);
    System.out.println(data);
    if (params != null && !params.isEmpty()) {
      JSONObject obj = JSONObject.parseObject(params);
      // Comparing with the integer 0 means only a numeric zero error code counts as success; other
      // events are logged and dropped.
      if (obj.get("errorCode") != null && obj.get("errorCode").equals(0)) {
        if (msgCallBack != null) {
          msgCallBack.invokeAndKeepAlive(obj.get("word"));
        }
      }
    }
  }
  
  @Override
  public void destroy() {
   onDestroy();
  }
  
  public void onDestroy() {
    if (wakeup == null) {
      return;
    }
    // 停止唤醒
    wakeup.send("wp.stop", "{}", null, 0, 0);
    // Resetting the flag lets the next start run again.
    startTag = true;
  }
  
  @JSMethod(uiThread = false)
  public void stop() {
    if (wakeup != null) {
      wakeup.send("wp.stop", null, null, 0, 0);
    }
    startTag = true;
  }
}
