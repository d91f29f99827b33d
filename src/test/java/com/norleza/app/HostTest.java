/*
 * Checks on Robolectric three things the host relies on: the answers of the modules' test methods,
 * the wxapi.WXEntryActivity entry in the merged manifest, and that every plugin in
 * dcloud_uniplugins.json is a Weex module.
 */
package com.norleza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;

import com.alibaba.fastjson.JSONObject;
import com.norleza.app.wxapi.WXEntryActivity;
import com.rallenex.speech.MyRecog;
import com.taobao.weex.common.WXModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HostTest {
  @Test
  public void bridgeCheckAnswersThePage() {
    com.rallenex.speech.Test test = new com.rallenex.speech.Test();
    assertEquals("{\"code\":\"来了啊老弟\"}", test.testSyncFunc().toJSONString());
    assertTrue(new MyRecog().testSyncFunc().isEmpty());
    test.test2();
    // test2 must log exactly one line under its tag.
    assertEquals(1, ShadowLog.getLogsForTag("测试test2").size());
  }

  @Test
  public void weixinCallbackActivityIsDeclaredExportedAndOpens() throws Exception {
    Activity opened = Robolectric.setupActivity(WXEntryActivity.class);
    ActivityInfo info = opened.getPackageManager().getActivityInfo(
        new ComponentName(BuildConfig.APPLICATION_ID, BuildConfig.APPLICATION_ID + ".wxapi.WXEntryActivity"), 0);
    assertEquals(WXEntryActivity.class.getName(), info.name);
    assertTrue(info.exported);
    assertEquals(BuildConfig.APPLICATION_ID, opened.getPackageName());
  }

  @Test
  public void everyRegisteredPluginIsAWeexModule() throws Exception {
    int modules = 0;
    for (JSONObject plugin : UniAppHostExample.plugins(Robolectric.setupActivity(Activity.class))) {
      assertEquals("module", plugin.getString("type"));
      assertTrue(WXModule.class.isAssignableFrom(Class.forName(plugin.getString("class"))));
      modules++;
    }
    // Pins the list to four modules; UniAppHostExample.run also calls four by name, so adding or
    // removing a plugin means changing both.
    assertEquals(4, modules);
  }
}
