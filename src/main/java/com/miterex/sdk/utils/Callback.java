/*
 * Single no-argument action that AppUtils.runDelayed and runAsync invoke.
 */
package com.miterex.sdk.utils;

public interface Callback {
  public void call();
}
