package com.miterex.sdk.internal;

import com.miterex.sdk.internal.lifecycle.LifecycleRegistry;

public final class ServiceLocator {

  // A single shared instance, so every caller gets the same object.
  private static final LifecycleRegistry sharedHelper = new LifecycleRegistry();

  /**
   * Never returns null, because the instance is created when the class loads.
   */
  public static LifecycleRegistry getHelper() {
    return sharedHelper;
  }

}
