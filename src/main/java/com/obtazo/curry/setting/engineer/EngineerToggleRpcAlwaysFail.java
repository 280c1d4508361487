/*
 * Flips PurchaseService's static rpcAlwaysFails flag and prints its new value to standard output;
 * the row's title is the flag name and its summary stays empty.
 */
package com.obtazo.curry.setting.engineer;

import com.obtazo.curry.client.service.PurchaseService;

public final class EngineerToggleRpcAlwaysFail extends EngineerRunnable {

  public EngineerToggleRpcAlwaysFail() {
    super("PurchaseService.rpcAlwaysFails", "");
  }

  @Override
  public void run() {
    PurchaseService.rpcAlwaysFails = !PurchaseService.rpcAlwaysFails;
    System.out.println(">>>>> PurchaseService.rpcAlwaysFails: " + PurchaseService.rpcAlwaysFails);
  }

}
