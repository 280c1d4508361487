/*
 * Builds a future step that holds its input until a minimum time has passed.
 */
package com.obtazo.curry.util;

import com.obtazo.future.FunctionWait;
import com.obtazo.future.Futures;

public class MoreFutures {
  
  public static  interface Supplier<R> {
    R supply();
  }
  
  public static <T> FunctionWait<T, T> delayAtLeast(final long duration){
    // Timed from this call: if the function is applied 200 ms into a 500 ms minimum, it waits 300
    // ms more.
    final long start = System.currentTimeMillis();
    return (T input)-> {
        final long delta = System.currentTimeMillis() - start;
        if(delta>=0 && delta < duration){
            return Futures.delayed(duration-delta).map(n->input);
        }else{
            return Futures.value(input);
        }
    };
}
}
