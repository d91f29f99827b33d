package com.baidu.speech;

/** Stand-in for the listener of Baidu's speech engine: it receives the engine's events. */
public interface EventListener {
  void onEvent(String name, String params, byte[] data, int offset, int length);
}
