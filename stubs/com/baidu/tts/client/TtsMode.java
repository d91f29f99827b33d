package com.baidu.tts.client;

/** Stand-in for Baidu's synthesis modes: the project uses the online one. */
public enum TtsMode {
  ONLINE
}
