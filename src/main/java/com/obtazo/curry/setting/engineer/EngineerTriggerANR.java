/*
 * Blocks the calling thread forever in 30-second sleeps; interrupts are swallowed, so nothing ends
 * the loop.
 */
package com.obtazo.curry.setting.engineer;

public final class EngineerTriggerANR extends EngineerRunnable {

  public EngineerTriggerANR() {
    super("Trigger ANR", "");
  }

  @Override
  public void run() {
    while (true) {
      try {
        Thread.sleep(1000 * 30);
      } catch (InterruptedException e) {
      }
    }
  }

}
