package com.baidu.tts.client;

/** Stand-in for Baidu's synthesis request: a text and the utterance id that its events carry. */
public class SpeechSynthesizeBag {
  private String text;
  private String utteranceId;

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getUtteranceId() {
    return utteranceId;
  }

  public void setUtteranceId(String utteranceId) {
    this.utteranceId = utteranceId;
  }
}
