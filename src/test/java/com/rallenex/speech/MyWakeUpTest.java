/*
 * Drives MyWakeUp against the engine that EventManagerFactory.get("wp") returns, reading the
 * kws-file parameter of the last command to check which keyword file each wake word selects.
 */
package com.rallenex.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.baidu.aip.asrwakeup3.core.inputstream.InFileStream;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.norleza.app.PageCallback;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyWakeUpTest {
  private final PageCallback woken = new PageCallback("wake");
  private Activity activity;
  private MyWakeUp wakeUp;

  @Before
  public void setUp() {
    activity = Robolectric.setupActivity(Activity.class);
    wakeUp = new MyWakeUp();
    wakeUp.mWXSDKInstance = new WXSDKInstance(activity);
  }

  private EventManager wp() {
    return EventManagerFactory.get("wp");
  }

  private String[] last() {
    return wp().sent.get(wp().sent.size() - 1);
  }

  private String kwsFile() {
    return JSON.parseObject(last()[1]).getString("kws-file");
  }

  @Test
  public void wakeUpStartsOnceHandsOnTheWordAndStops() {
    // stop and destroy before any start must not throw.
    wakeUp.stop();
    wakeUp.destroy();
    wakeUp.start("小兰同学", woken);
    // start hands this activity to InFileStream before sending wp.start with the keyword's file.
    assertSame(activity, InFileStream.getContext());
    assertEquals("wp.start", last()[0]);
    assertEquals("assets:///wakeup11.bin", kwsFile());
    // A second start while running sends nothing, so one command remains.
    wakeUp.start("爱因斯坦", woken);
    assertEquals(1, wp().sent.size());

    wp().event("wp.data", "{\"errorCode\":0,\"word\":\"小兰同学\"}", null);
    // Only errorCode 0 passes the word on; the errorCode 3 event is dropped.
    wp().event("wp.data", "{\"errorCode\":3,\"word\":\"小兰\"}", null);
    assertEquals(List.of("小兰同学"), woken.received);

    wakeUp.stop();
    assertEquals("wp.stop", last()[0]);
    // After stop, start is accepted again and picks the second keyword's own file.
    wakeUp.start("爱因斯坦", woken);
    assertEquals("assets:///wakeup02.bin", kwsFile());
  }

  @Test
  public void keywordsShareTheirFilesAndOthersFallBack() {
    // Two keywords share wakeup05, and the last pair expects the generic WakeUp.bin; destroy
    // between cases lets each start send a fresh command.
    String[][] cases = {{"八戒八戒", "wakeup05"}, {"悟空悟空", "wakeup05"}, {"丽丽丽丽", "wakeup12"},
        {"好人彦宏", "wakeup13"}, {"魔王化腾", "wakeup10"}, {"你好小度", "WakeUp"}};
    for (String[] keywordAndFile : cases) {
      wakeUp.start(keywordAndFile[0], woken);
      assertEquals("assets:///" + keywordAndFile[1] + ".bin", kwsFile());
      wakeUp.destroy();
    }
  }
}
