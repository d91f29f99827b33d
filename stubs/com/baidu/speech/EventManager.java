package com.baidu.speech;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Baidu's speech engine (microphone and recognizer, no device here): it keeps the
 * commands it is sent, and hands the events it is given to its listeners as the engine would.
 */
public class EventManager {
  /** The commands sent so far, each as {name, params JSON}. */
  public final List<String[]> sent = new ArrayList<>();
  private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

  public void registerListener(EventListener listener) {
    listeners.add(listener);
  }

  public void unregisterListener(EventListener listener) {
    listeners.remove(listener);
  }

  public void send(String name, String params, byte[] data, int offset, int length) {
    sent.add(new String[] {name, params});
  }

  /** Hands an event in Baidu's format to the registered listeners. */
  public void event(String name, String params, byte[] data) {
    for (EventListener listener : listeners) {
      listener.onEvent(name, params, data, 0, data == null ? 0 : data.length);
    }
  }
}
