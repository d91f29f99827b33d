package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Baidu's speech synthesis engine (a cloud and offline voice behind a sign-in with
 * the app's keys, which it does not check): it plays the queued utterances one at a time on the
 * main looper, logging each with the voice parameters in force, then tells the listener that it
 * has finished.
 */
public class SpeechSynthesizer {
  public static final String PARAM_SPEAKER = "speaker";
  public static final String PARAM_VOLUME = "volume";
  public static final String PARAM_SPEED = "speed";
  public static final String PARAM_PITCH = "pitch";
  public static final String PARAM_MIX_MODE = "mix_mode";
  public static final String MIX_MODE_DEFAULT = "default";
  public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";
  public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";
  /** Returned where the engine has not been initialised. */
  public static final int ERROR_NOT_INIT = -1;
  /** Returned for an utterance with no text. */
  public static final int ERROR_EMPTY_TEXT = -2;
  private static final String TAG = "SpeechSynthesizer";
  private static SpeechSynthesizer instance;

  private final Map<String, String> params = new HashMap<>();
  private final Deque<SpeechSynthesizeBag> queue = new ArrayDeque<>();
  private final Runnable next = this::playNext;
  private SpeechSynthesizerListener listener;
  private Handler handler;
  private boolean paused;

  public static synchronized SpeechSynthesizer getInstance() {
    if (instance == null) {
      instance = new SpeechSynthesizer();
    }
    return instance;
  }

  public void setContext(Context context) {
  }

  public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
    this.listener = listener;
  }

  public int setAppId(String appId) {
    return 0;
  }

  public int setApiKey(String apiKey, String secretKey) {
    return 0;
  }

  public int setParam(String key, String value) {
    params.put(key, value);
    return 0;
  }

  public int initTts(TtsMode ttsMode) {
    handler = new Handler(Looper.getMainLooper());
    return 0;
  }

  public int speak(String text) {
    SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
    bag.setText(text);
    bag.setUtteranceId("0");
    return batchSpeak(Collections.singletonList(bag));
  }

  public int batchSpeak(List<SpeechSynthesizeBag> bags) {
    if (handler == null) {
      return ERROR_NOT_INIT;
    }
    for (SpeechSynthesizeBag bag : bags) {
      if (bag.getText() == null || bag.getText().isEmpty()) {
        return ERROR_EMPTY_TEXT;
      }
    }
    queue.addAll(bags);
    handler.removeCallbacks(next);
    handler.post(next);
    return 0;
  }

  public int pause() {
    if (handler == null) {
      return ERROR_NOT_INIT;
    }
    paused = true;
    return 0;
  }

  public int resume() {
    if (handler == null) {
      return ERROR_NOT_INIT;
    }
    paused = false;
    handler.removeCallbacks(next);
    handler.post(next);
    return 0;
  }

  public int stop() {
    if (handler == null) {
      return ERROR_NOT_INIT;
    }
    queue.clear();
    return 0;
  }

  public int release() {
    int result = stop();
    handler = null;
    paused = false;
    params.clear();
    return result;
  }

  private void playNext() {
    if (paused || queue.isEmpty()) {
      return;
    }
    SpeechSynthesizeBag bag = queue.poll();
    handler.post(next);
    if (LoggerProxy.isPrintable()) {
      Log.i(TAG, "speaker " + params.get(PARAM_SPEAKER) + ", volume " + params.get(PARAM_VOLUME)
          + ", speed " + params.get(PARAM_SPEED) + ", pitch " + params.get(PARAM_PITCH)
          + ": " + bag.getText());
    }
    // Only onSpeechFinish is called here, straight after the log line and with no audio; Baidu's
    // engine also reports the start of synthesis and of speech to its listener before the finish.
    listener.onSpeechFinish(bag.getUtteranceId());
  }
}
