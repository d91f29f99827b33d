/*
 * Exposes speech recognition to script pages as a module: start builds recognizer parameters from
 * the script's options, sends them to a lazily created "asr" event manager, and arms optional time
 * limits. The manager reports back through onEvent, which forwards partial text, final text and
 * volume to whichever callbacks were registered, and enforces those limits by calling stop. The
 * fields are shared state between start, addMyEventListener, onEvent and stop. Manager creation
 * happens on the first start, and destroy cancels recognition and unregisters the listener.
 */
package com.rallenex.speech;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.baidu.aip.asrwakeup3.core.mini.AutoCheck;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The timing fields work in whole seconds for the limits and in milliseconds for timestamps, and
 * noticeStop lets either limit fire its stop only once per start.
 */
public class MyRecog extends WXSDKEngine.DestroyableModule implements EventListener {
  private EventManager asr;
  protected boolean enableOffline = false;
  private boolean initSDK = false;
  JSCallback finalCallBack;
  JSCallback recognizingCallBack;
  JSCallback stopCallBack;
  JSCallback volumeChangeCallBack;
  private boolean computeTime = false;
  private boolean computeSilenceTime = false;
  private boolean noticeStop = false;
  private long startTime = 0;
  private long lastStartTime = 0;
  private int planInterval = 0;
  private int silenceTime = 0;
  
  @JSMethod(uiThread = false)
  public JSONObject testSyncFunc() {
    JSONObject jsonObject = new JSONObject();
  
    return jsonObject;
  }
  
  //初始化识别对象
  private void initSDK(){
    // Permission requests are only issued, not awaited, so recognition may start before the user
    // answers.
    initPermission();
    asr = EventManagerFactory.create(mWXSDKInstance.getContext(), "asr");
    asr.registerListener(this);
    if (enableOffline) {
      loadOfflineEngine();
    }
    initSDK = true;
  }
  
  @JSMethod(uiThread = false)
  public void start(JSONObject msg, JSCallback finalCallBack){
      System.out.println("开始stat");
    // Creates the manager on the first start only; later starts reuse it.
    if (!initSDK) {
      initSDK();
    }
    //结束的回调函数
    this.finalCallBack = finalCallBack;
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    final String event = "asr.start";
    if (enableOffline) {
      params.put("decoder", 2);
    }
    //音量变化的回调。如果传参了  定义回调
    if (msg.get("volume") != null) {
      params.put("accept-audio-volume", true);
    }
    if (msg.get("VAD_TOUCH") != null) {
      params.put("vad", "touch");
    }
    //传true表示长语音识别，不传或false等同于忽略
    if (msg.get("longRecognition") != null && (Boolean) msg.get("longRecognition")) {
      params.put("vad.endpoint-timeout", 0);
    }
    
    params.put("pid", 15373);
    
    // Runs the check on the same parameters; when it posts a message with what 100, the error text
    // is gathered while holding the check object's lock.
    new AutoCheck(mWXSDKInstance.getContext(), new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (msg.what == 100) {
          AutoCheck autoCheck = (AutoCheck) msg.obj;
          synchronized (autoCheck) {
            //初始化错误日志
            autoCheck.obtainErrorMessage();
          }
        }
      }
    }, enableOffline).checkAsr(params);
    
    // The ordered map keeps keys in insertion order in the JSON sent.
    String json = new org.json.JSONObject(params).toString();

    asr.send(event, json, null, 0, 0);
    System.out.println(msg.get("planInterval"));
    // Both limits are cleared on every start so settings from an earlier session do not carry
    // over.
    computeTime = false;
    computeSilenceTime = false;
    // Both limits share noticeStop, so once one fires the other cannot fire again until the next
    // start.
    if (msg.get("planInterval") != null && (int) msg.get("planInterval") > 0) {
      computeTime = true;
      planInterval = (int) msg.get("planInterval");
      startTime = System.currentTimeMillis();
      noticeStop = true;
    }
    if (msg.get("silenceTime") != null && (int) msg.get("silenceTime") > 0) {
      computeSilenceTime = true;
      silenceTime = (int) msg.get("silenceTime");
      lastStartTime = System.currentTimeMillis();
      noticeStop = true;
    }
  }
  
  @JSMethod(uiThread = false)
  public void addMyEventListener(String eventName, JSCallback callBack) {
    // An unknown event name is ignored, and registering the same name again replaces the earlier
    // callback.
    switch (eventName) {
      case "stopEvent":
        stopCallBack = callBack;
        break;
      case "volumeChange":
        volumeChangeCallBack = callBack;
        break;
  
      case "recognizing":
        Log.e("<临时识别结果测试>", "<临时识别结果测试>");
        recognizingCallBack = callBack;
        break;
    }
    System.out.println(recognizingCallBack);
  }
  @JSMethod(uiThread = false)
  public void test2() {
    Log.e("测试test2", "测试test2");
  }
  
  @JSMethod(uiThread = false)
  public void stop(String type){
    stop();
    
    //是否手动调用
    if (type.equals("uniapp") || type.equals("android_planInterval") || type.equals("android_silence")) {
      if (stopCallBack != null) {
        stopCallBack.invokeAndKeepAlive(type);
      }
    }
  }
  
  public void stop(){
    Log.e("停止识别：ASR_STOP", "婷婷婷婷只");
    if (asr != null) {
      asr.send("asr.stop", null, null, 0, 0);
    }
  }
  //识别的监听  （回调）
  @Override
  public void onEvent(String name, String params, byte[] data, int offset, int length) {

    //是否时间已到计划分段时长
    if (computeTime && ((System.currentTimeMillis() - startTime) / 1000) > planInterval && noticeStop) {
      stop("android_planInterval");
      noticeStop = false;
    }
    String logTxt = "name: " + name;
    
    JSONObject message = new JSONObject();
    JSONObject obj = JSONObject.parseObject(params);
    
    // Partial events carry either a semantic result, a temporary result or a final result, told
    // apart by which key the parameter text contains.
    if (name.equals("asr.partial")) {
      if (params == null || params.isEmpty()) {
        return;
      }
      if (params.contains("\"nlu_result\"")) {
        // 一句话的语义解析结果
        if (length > 0 && data.length > 0) {
          logTxt += ", 语义解析结果：" + new String(data, offset, length);
        }
      } else if (params.contains("\"partial_result\"")) {
        // 一句话的临时识别结果
        Log.e("临时识别结果为==》",(String) obj.get("best_result"));
        System.out.println(recognizingCallBack);
        if (recognizingCallBack != null) {
          message.put("partialResult", obj.get("best_result"));
          recognizingCallBack.invokeAndKeepAlive(message);
        }
        
      } else if (params.contains("\"final_result\"")) {
        // 一句话的最终识别结果
        logTxt += ", 最终识别结果：" + params;
       
        Log.e("终极识别结果为==》",(String)obj.get("best_result"));
        message.put("final_result", obj.get("best_result"));
        if (this.finalCallBack != null) {
          this.finalCallBack.invokeAndKeepAlive(obj.get("best_result"));
        }
      }
    } else {
      // ASR所有输出事件, 请使用参考文档进行解析
      if (params != null && !params.isEmpty()) {
        if (obj.get("volume-percent") != null) {
          if (computeSilenceTime) {
            // Volume above 10 counts as speech and restarts the silence clock; for quieter events,
            // with silenceTime 3, a last loud event at 0 ms and a quiet one at 4000 ms gives 4 > 3
            // and stops.
            if ((int) obj.get("volume-percent") > 10) {
              lastStartTime = System.currentTimeMillis();
            } else {
              if (((System.currentTimeMillis() - lastStartTime) / 1000) > silenceTime && noticeStop) {
                stop("android_silence");
                noticeStop = false;
              }
            }
          }

          // Volume is forwarded whether or not a silence limit is active.
          if (volumeChangeCallBack != null) {
            volumeChangeCallBack.invokeAndKeepAlive(obj.get("volume-percent"));
          }
        }
      }
    }
  }
  //申请缺少的权限
  private void initPermission() {
    String permissions[] = {Manifest.permission.RECORD_AUDIO,
      Manifest.permission.ACCESS_NETWORK_STATE,
      Manifest.permission.INTERNET,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    
    ArrayList<String> toApplyList = new ArrayList<String>();
    
    for (String perm : permissions) {
      // Only permissions not yet granted are requested, and nothing is requested when all are
      // held.
      if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), perm)) {
        toApplyList.add(perm);
      }
    }
    String[] tmpList = new String[toApplyList.size()];
    if (!toApplyList.isEmpty()) {
      // The context is cast to Activity, so the module must run inside an activity.
      ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), toApplyList.toArray(tmpList), 123);
    }
    
  }
  @Override
  public void destroy() {
    onDestroy();
  }
  
  private void loadOfflineEngine() {
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    // Loads the grammar asset with the same decoder value that start uses in offline mode.
    params.put("decoder", 2);
    params.put("grammar", "assets://baidu_speech_grammar.bsg");
    asr.send("asr.kws.load", new org.json.JSONObject(params).toString(), null, 0, 0);
  }
  private void unloadOfflineEngine() {
    asr.send("asr.kws.unload", null, null, 0, 0);
  }
  protected void onDestroy() {
    if (asr == null) {
      return;
    }
    // 如果之前调用过start开始识别, 可以通过stop或cancel停止
    asr.send("asr.cancel", "{}", null, 0, 0);
    if (enableOffline) {
      unloadOfflineEngine(); // 释放离线资源
    }
    asr.unregisterListener(this); // 不再接收事件结果
  }
}
