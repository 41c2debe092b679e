package com.facebook.rebound;

/**
 * Callbacks around each integration pass of a spring system.
 */
public interface SpringSystemListener {
  void onBeforeIntegrate(BaseSpringSystem springSystem);
  void onAfterIntegrate(BaseSpringSystem springSystem);
}
