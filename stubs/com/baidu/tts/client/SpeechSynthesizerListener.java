package com.baidu.tts.client;

/** Stand-in for Baidu's synthesis listener, with the one event that the stand-in engine sends. */
public interface SpeechSynthesizerListener {
  /** The utterance with this id has been spoken to its end. */
  void onSpeechFinish(String utteranceId);
}
