package com.norleza.app;

import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

/** A page's JavaScript function as the host hands it to a module: prints and keeps what it receives. */
public class PageCallback implements JSCallback {
  public final List<Object> received = new ArrayList<>();
  private final String name;

  public PageCallback(String name) {
    this.name = name;
  }

  @Override
  public void invoke(Object data) {
    // invoke does the same as invokeAndKeepAlive, so a test sees every call whichever of the two
    // the module uses.
    invokeAndKeepAlive(data);
  }

  @Override
  public void invokeAndKeepAlive(Object data) {
    System.out.println(name + " receives " + data);
    received.add(data);
  }
}
