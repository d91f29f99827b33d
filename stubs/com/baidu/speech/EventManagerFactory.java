package com.baidu.speech;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Baidu's engine factory: "asr" makes a recognizer, "wp" a wake-up engine. */
public class EventManagerFactory {
  private static final Map<String, EventManager> ENGINES = new HashMap<>();

  public static EventManager create(Context context, String name) {
    EventManager engine = new EventManager();
    ENGINES.put(name, engine);
    return engine;
  }

  /** The engine made last under this name, for the host example and tests to play its side. */
  public static EventManager get(String name) {
    return ENGINES.get(name);
  }
}
