/*
 * Throws an unchecked RuntimeException on the thread that runs the action.
 */
package com.obtazo.curry.setting.engineer;

public final class EngineerThrowException extends EngineerRunnable {

  public EngineerThrowException() {
    super("throw exception", "");
  }

  @Override
  public void run() {
    throw new RuntimeException();
  }

}
