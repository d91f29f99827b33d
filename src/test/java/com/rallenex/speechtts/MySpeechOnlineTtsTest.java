/*
 * Speaks through MySpeechOnlineTts and reads back the SpeechSynthesizer log, one line per chunk
 * with the voice parameters, plus the utterance ids the page callbacks receive. Nothing plays
 * until the main looper is idled, so each test idles before it checks.
 */
package com.rallenex.speechtts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.norleza.app.PageCallback;
import com.rallenex.speechtts.util.Auth;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MySpeechOnlineTtsTest {
  private final PageCallback done = new PageCallback("speak");
  private Activity activity;
  private MySpeechOnlineTts tts;

  @Before
  public void setUp() {
    activity = Robolectric.setupActivity(Activity.class);
    tts = new MySpeechOnlineTts();
    tts.mWXSDKInstance = new WXSDKInstance(activity);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** What the engine has spoken, each line with the voice parameters in force. */
  private static List<String> spoken() {
    return ShadowLog.getLogsForTag("SpeechSynthesizer").stream().map(log -> log.msg)
        .collect(Collectors.toList());
  }

  private List<String> chunksOf(String text) {
    ShadowLog.clear();
    tts.speak(new JSONObject(), text, done);
    idle();
    // Clears the log first, so only this text's chunks remain, then drops everything up to the
    // first ": ", which belongs to the parameter prefix.
    return spoken().stream().map(line -> line.substring(line.indexOf(": ") + 2)).collect(Collectors.toList());
  }

  private static String lastLog(String tag) {
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
    return logs.get(logs.size() - 1).msg;
  }

  @Test
  public void shortTextIsSpokenWithItsOptionsAndToldOnce() {
    JSONObject options = new JSONObject();
    options.put("PARAM_SPEAKER", 3);
    options.put("PARAM_VOLUME", -1);
    options.put("PARAM_PITCH", 0);
    tts.speak(options, "你好，欢迎使用。", done);
    assertTrue(done.received.isEmpty());
    idle();
    // Volume -1 comes out as 9 and the unset speed as 5, while pitch 0 is kept; the single chunk
    // has id 0, which is what the callback gets.
    assertEquals(List.of("speaker 3, volume 9, speed 5, pitch 0: 你好，欢迎使用。"), spoken());
    assertEquals(List.of("0"), done.received);

    tts.speak(new JSONObject(), "再见。", done);
    idle();
    // Options do not carry over: with none given, speaker is 0 and pitch 5.
    assertEquals("speaker 0, volume 9, speed 5, pitch 5: 再见。", lastLog("SpeechSynthesizer"));
  }

  @Test
  public void longTextIsToldOnlyAfterItsLastChunk() {
    String first = "今".repeat(30) + "。";
    String second = "天".repeat(40);
    // 31 characters ending in the full stop, then 40, give two chunks; the callback gets 1, the id
    // of the last chunk.
    assertEquals(List.of(first, second), chunksOf(first + second));
    assertEquals(List.of("1"), done.received);
  }

  @Test
  public void chunksEndAfterTheLastBreakOfEitherWidthOrFillTheWindow() {
    // Seventy letters with no break fill the 59-character window and leave 11; exactly 59 stay one
    // chunk.
    assertEquals(List.of("a".repeat(59), "a".repeat(11)), chunksOf("a".repeat(70)));
    assertEquals(List.of("b".repeat(59)), chunksOf("b".repeat(59)));
    String wide = "甲".repeat(20) + "，" + "乙".repeat(20) + "?";
    // Both breaks fall within the first 59 characters, and the cut comes after the later one, the
    // ASCII ? at index 41, giving 42 then 25.
    assertEquals(List.of(wide, "丙".repeat(25)), chunksOf(wide + "丙".repeat(25)));
    String ascii = "x".repeat(40) + "; " + "y".repeat(10) + "？";
    // Here the later break is the full-width question mark at index 52, after an ASCII semicolon
    // at 40, giving 53 then 10.
    assertEquals(List.of(ascii, "z".repeat(10)), chunksOf(ascii + "z".repeat(10)));
  }

  @Test
  public void pauseHoldsResumeFinishesStopAndDestroyEnd() {
    tts.pause();
    tts.resume();
    tts.stop();
    tts.speak(new JSONObject(), "第一句。", done);
    tts.pause();
    idle();
    // Paused before the looper ran, so nothing is spoken until resume.
    assertTrue(done.received.isEmpty());
    tts.resume();
    idle();
    assertEquals(List.of("0"), done.received);

    PageCallback stopped = new PageCallback("stopped");
    tts.speak(new JSONObject(), "第二句。", stopped);
    // stop empties the queue before it plays, so this callback never hears the second text.
    tts.stop();
    idle();
    tts.speak(new JSONObject(), "第三句。", done);
    idle();
    assertEquals(List.of("0", "0"), done.received);

    tts.speak(new JSONObject(), "第四句。", stopped);
    tts.destroy();
    idle();
    assertTrue(stopped.received.isEmpty());
  }

  @Test
  public void selfCheckNamesTheMissingKeys() {
    tts.speak(new JSONObject(), "你好。", done);
    idle();
    String message = lastLog("AutoCheckMessage");
    // With no meta-data keys the self-check names all three, yet speaking still completes.
    assertTrue(message.contains(Auth.APP_ID) && message.contains(Auth.API_KEY)
        && message.contains(Auth.SECRET_KEY));
    assertEquals(List.of("0"), done.received);

    Bundle metaData = shadowOf(activity.getPackageManager())
        .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
    // An integer app id is accepted because Auth turns the meta-data value into text; with all
    // three keys present no key line is logged.
    metaData.putInt(Auth.APP_ID, 1234567);
    metaData.putString(Auth.API_KEY, "api key");
    metaData.putString(Auth.SECRET_KEY, "secret key");
    tts.speak(new JSONObject(), "你好。", done);
    idle();
    assertFalse(lastLog("AutoCheckMessage").contains("com.baidu.speech"));
  }
}
