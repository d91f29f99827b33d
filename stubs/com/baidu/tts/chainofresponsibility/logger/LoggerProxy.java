package com.baidu.tts.chainofresponsibility.logger;

/** Stand-in for the Baidu synthesis engine's log switch. */
public class LoggerProxy {
  private static boolean printable;

  public static void printable(boolean printable) {
    LoggerProxy.printable = printable;
  }

  public static boolean isPrintable() {
    return printable;
  }
}
