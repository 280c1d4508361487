/*
 * Wraps a value returned by a service call; in this class it never reports itself as an error.
 */
package com.obtazo.curry.client;

public class ServiceResult<T> {

  T result;

  public ServiceResult(T result) {
    this.result = result;
  }

  public T getResult() {
    return result;
  }

  public boolean isError() {
    return false;
  }

}
