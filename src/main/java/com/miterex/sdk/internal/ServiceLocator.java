package com.miterex.sdk.internal;

import com.squareup.otto.Bus;

public final class ServiceLocator {

  // A single shared instance, so every caller gets the same object.
  private static final Bus bus = new Bus();

  /**
   * Never returns null, because the instance is created when the class loads.
   */
  public static Bus getBus() {
    return bus;
  }

}
