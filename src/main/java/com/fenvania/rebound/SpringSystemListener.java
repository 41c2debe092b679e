package com.fenvania.rebound;

import com.facebook.rebound.BaseSpringSystem;

/**
 * Callbacks around each integration pass of a spring system.
 */
public interface SpringSystemListener extends com.facebook.rebound.SpringSystemListener {
  void onBeforeIntegrate(BaseSpringSystem springSystem);
  void onAfterIntegrate(BaseSpringSystem springSystem);
}
