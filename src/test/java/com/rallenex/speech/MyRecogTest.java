/*
 * Drives MyRecog against the recognizer that EventManagerFactory.get("asr") returns. The tests
 * read the commands it was sent, inject asr.* events and check which page callback heard what. The
 * silence and plan-interval cases use real sleeps between volume events.
 */
package com.rallenex.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.norleza.app.PageCallback;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyRecogTest {
  private final PageCallback result = new PageCallback("start");
  private final PageCallback partial = new PageCallback("recognizing");
  private final PageCallback volume = new PageCallback("volumeChange");
  private final PageCallback stopped = new PageCallback("stopEvent");
  private Activity activity;
  private MyRecog recog;

  @Before
  public void setUp() {
    activity = Robolectric.setupActivity(Activity.class);
    recog = new MyRecog();
    // Must be set before start, which asks for missing permissions on this activity.
    recog.mWXSDKInstance = new WXSDKInstance(activity);
    recog.addMyEventListener("recognizing", partial);
    recog.addMyEventListener("volumeChange", volume);
    recog.addMyEventListener("stopEvent", stopped);
  }

  private EventManager asr() {
    return EventManagerFactory.get("asr");
  }

  /**
   * Counts commands of one name on the last recognizer made under "asr".
   */
  private long sent(String name) {
    return asr().sent.stream().filter(command -> command[0].equals(name)).count();
  }

  private void volume(int percent) {
    // The raw volume is the percent times 20, e.g. 50 gives 1000; only the percent reaches
    // volumeChange.
    asr().event("asr.volume", "{\"volume-percent\":" + percent + ",\"volume\":" + percent * 20 + "}", null);
  }

  private static JSONObject options(String name, Object value) {
    JSONObject options = new JSONObject();
    options.put(name, value);
    return options;
  }

  @Test
  public void recognizeSendsStartParamsAndHandsOnResults() {
    JSONObject options = options("volume", true);
    options.put("VAD_TOUCH", true);
    options.put("longRecognition", true);
    recog.start(options, result);
    recog.start(options("longRecognition", false), result);
    // volume maps to accept-audio-volume, VAD_TOUCH to vad touch and longRecognition true to a
    // zero endpoint timeout, and pid 15373 is always sent. The second start, with longRecognition
    // false, sends only the pid, with no command between the two.
    assertEquals("asr.start", asr().sent.get(0)[0]);
    assertEquals("{\"accept-audio-volume\":true,\"vad\":\"touch\",\"vad.endpoint-timeout\":0,\"pid\":15373}",
        asr().sent.get(0)[1]);
    assertEquals("{\"pid\":15373}", asr().sent.get(1)[1]);

    asr().event("asr.partial", "{\"result_type\":\"partial_result\",\"best_result\":\"你好\"}", null);
    // An nlu_result with data bytes reaches neither callback; a partial_result goes to recognizing
    // as a partialResult object, and the final_result goes to start's callback as bare text.
    asr().event("asr.partial", "{\"result_type\":\"nlu_result\"}", "{\"intent\":\"greet\"}".getBytes());
    asr().event("asr.partial", "{\"result_type\":\"final_result\",\"best_result\":\"你好世界\"}", null);
    assertEquals("[{\"partialResult\":\"你好\"}]", partial.received.toString());
    assertEquals(List.of("你好世界"), result.received);
  }

  @Test
  public void planIntervalStopsOnceAfterItsWholeSeconds() throws Exception {
    recog.start(options("planInterval", 1), result);
    volume(50);
    assertEquals(List.of(50), volume.received);
    assertTrue(stopped.received.isEmpty());
    // After 2.1 s against a one-second plan, the next volume event stops recognition; the one
    // after adds nothing, so stopEvent and asr.stop each appear once.
    Thread.sleep(2100);
    volume(50);
    volume(50);
    assertEquals(List.of("android_planInterval"), stopped.received);
    assertEquals(1, sent("asr.stop"));
    // A new start without planInterval does not inherit the old plan, though its time has long
    // passed.
    recog.start(options("silenceTime", 5), result);
    volume(50);
    assertEquals(List.of("android_planInterval"), stopped.received);
  }

  @Test
  public void silenceStopsOnceAfterQuietSecondsAndSpeechRestartsTheClock() throws Exception {
    recog.start(options("silenceTime", 1), result);
    Thread.sleep(2100);
    // A level of 11 counts as speech and restarts the silence clock, so the 10 that follows at
    // once does not stop; 10 and below count as quiet.
    volume(11);
    volume(10);
    assertTrue(stopped.received.isEmpty());
    Thread.sleep(2100);
    // Quiet for 2.1 s since the 11, the 10 stops recognition once with android_silence; the 0 adds
    // nothing.
    volume(10);
    volume(0);
    assertEquals(List.of("android_silence"), stopped.received);
    assertEquals(1, sent("asr.stop"));
    // The next start, without silenceTime, does not carry the silence rule over.
    recog.start(options("planInterval", 5), result);
    volume(0);
    assertEquals(List.of("android_silence"), stopped.received);
  }

  @Test
  public void stopTellsOnlyListedTypesAndDestroyDetaches() {
    recog.stop("page");
    recog.destroy();
    recog.start(new JSONObject(), result);
    recog.stop("uniapp");
    recog.stop("page");
    // Two asr.stop commands in all, yet only the "uniapp" stop reaches stopEvent; "page" is not
    // passed on.
    assertEquals(2, sent("asr.stop"));
    assertEquals(List.of("uniapp"), stopped.received);

    recog.destroy();
    // destroy sends one asr.cancel and detaches, so the later final result and volume event reach
    // no callback.
    assertEquals(1, sent("asr.cancel"));
    asr().event("asr.partial", "{\"result_type\":\"final_result\",\"best_result\":\"你好\"}", null);
    volume(50);
    assertTrue(result.received.isEmpty());
    assertTrue(volume.received.isEmpty());
  }

  @Test
  public void firstStartAsksForTheMissingPermissions() {
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    recog.start(new JSONObject(), result);
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    // INTERNET is already granted, so only the other three are requested, in this order, under
    // request code 123.
    assertEquals(123, request.requestCode);
    assertEquals(List.of(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
  }
}
