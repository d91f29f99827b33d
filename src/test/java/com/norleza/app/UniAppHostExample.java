/*
 * Builds each module the JSON lists through its no-argument constructor and keys it by plugin
 * name. It then drives recognition, wake-up and synthesis through call, which finds a @JSMethod by
 * name and argument count. Engine events are injected through EventManagerFactory.get. The main
 * looper is idled where synthesis must run, so speak callbacks arrive there rather than inside
 * call, and every destroyable module is destroyed at the end.
 */
package com.norleza.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.rallenex.speechtts.util.Auth;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: plays the uni-app host under Robolectric. It registers the modules that the app's
 * dcloud_uniplugins.json lists, calls them as a page's JavaScript would and plays the speech
 * engines' side. Run with: mvn -q test -Dtest=UniAppHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHostExample {
  /**
   * Insertion order is kept, so the final destroy loop follows the JSON's order; a repeated plugin
   * name replaces the earlier module.
   */
  private final Map<String, WXModule> modules = new LinkedHashMap<>();

  /** The plugins that the app's dcloud_uniplugins.json lists, each with its type, name and class. */
  static List<JSONObject> plugins(Context context) throws Exception {
    List<JSONObject> plugins = new ArrayList<>();
    try (InputStream in = context.getAssets().open("dcloud_uniplugins.json")) {
      String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      // The JSON holds groups under nativePlugins, each with its own plugins array; the groups are
      // flattened into one list in file order.
      for (Object group : JSON.parseObject(json).getJSONArray("nativePlugins")) {
        for (Object plugin : ((JSONObject) group).getJSONArray("plugins")) {
          plugins.add((JSONObject) plugin);
        }
      }
    }
    return plugins;
  }

  @Test
  public void run() throws Exception {
    ShadowLog.stream = System.out;
    Activity activity = Robolectric.setupActivity(Activity.class);
    // The app's owner puts the Baidu keys into the manifest's meta-data.
    Bundle metaData = shadowOf(activity.getPackageManager())
        .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
    // Written before any module is called, so the keys are present when Auth reads the meta-data.
    metaData.putString(Auth.APP_ID, "owner's app id");
    metaData.putString(Auth.API_KEY, "owner's api key");
    metaData.putString(Auth.SECRET_KEY, "owner's secret key");
    for (JSONObject plugin : plugins(activity)) {
      WXModule module = (WXModule) Class.forName(plugin.getString("class"))
          .getDeclaredConstructor().newInstance();
      // Each module gets a Weex instance on this activity before its first call, as the module
      // tests also do.
      module.mWXSDKInstance = new WXSDKInstance(activity);
      modules.put(plugin.getString("name"), module);
      System.out.println("registered " + plugin.getString("name") + ": " + plugin.getString("class"));
    }
    call("Test", "testSyncFunc");

    // Listeners go in before start, so the first recognition events already reach these callbacks.
    call("MyRecog", "addMyEventListener", "recognizing", new PageCallback("recognizing"));
    call("MyRecog", "addMyEventListener", "volumeChange", new PageCallback("volumeChange"));
    call("MyRecog", "addMyEventListener", "stopEvent", new PageCallback("stopEvent"));
    JSONObject options = new JSONObject();
    options.put("volume", true);
    options.put("longRecognition", true);
    call("MyRecog", "start", options, new PageCallback("MyRecog.start"));
    EventManager asr = EventManagerFactory.get("asr");
    // The volume event goes to volumeChange, the partial results to recognizing, and the
    // final_result to the callback given to start, as MyRecogTest checks.
    asr.event("asr.volume", "{\"volume-percent\":62,\"volume\":1240}", null);
    asr.event("asr.partial", "{\"result_type\":\"partial_result\",\"best_result\":\"今天\"}", null);
    asr.event("asr.partial", "{\"result_type\":\"partial_result\",\"best_result\":\"今天天气\"}", null);
    asr.event("asr.partial", "{\"result_type\":\"final_result\",\"best_result\":\"今天天气怎么样\"}", null);
    call("MyRecog", "stop", "uniapp");

    call("MyWakeUp", "start", "小兰同学", new PageCallback("MyWakeUp.start"));
    // errorCode 0 hands the word to the callback given to MyWakeUp.start.
    EventManagerFactory.get("wp").event("wp.data", "{\"errorCode\":0,\"word\":\"小兰同学\"}", null);
    call("MyWakeUp", "stop");

    JSONObject voice = new JSONObject();
    voice.put("PARAM_SPEAKER", 1);
    call("MySpeechOnlineTts", "speak", voice, "你好，我是小兰。", new PageCallback("speak(short)"));
    // Synthesis runs on the main looper, so speak(short) is told only during this idle, not inside
    // call.
    shadowOf(Looper.getMainLooper()).idle();
    call("MySpeechOnlineTts", "speak", new JSONObject(), "今天是晴天，最高气温二十五度，最低气温十六度。"
        + "明天转多云，午后有阵雨，出门请带好雨具。后天雨停，空气清新，适合户外运动？祝你一天愉快！",
        new PageCallback("speak(long)"));
    // Pausing before the looper runs means the next idle plays nothing; resume and the idle after
    // it play every chunk, then tell speak(long).
    call("MySpeechOnlineTts", "pause");
    shadowOf(Looper.getMainLooper()).idle();
    call("MySpeechOnlineTts", "resume");
    shadowOf(Looper.getMainLooper()).idle();

    for (WXModule module : modules.values()) {
      if (module instanceof WXSDKEngine.DestroyableModule) {
        ((WXSDKEngine.DestroyableModule) module).destroy();
      }
    }
  }

  /** Calls a module's @JSMethod by its name, as the Weex bridge does for a page. */
  private void call(String name, String method, Object... args) throws Exception {
    // An unknown module name gives null here and a NullPointerException on the next line.
    WXModule module = modules.get(name);
    // getMethods has no fixed order, so two @JSMethod overloads with the same name and argument
    // count could be picked either way; an exception thrown by the method arrives wrapped in
    // InvocationTargetException.
    for (Method candidate : module.getClass().getMethods()) {
      if (candidate.getName().equals(method) && candidate.isAnnotationPresent(JSMethod.class)
          && candidate.getParameterCount() == args.length) {
        Object result = candidate.invoke(module, args);
        if (result != null) {
          System.out.println(name + "." + method + " returns " + result);
        }
        return;
      }
    }
    throw new NoSuchMethodException(name + "." + method);
  }
}
