package com.facebook.rebound;

/**
 * Listener for `Spring` events.
 *
 */
public interface SpringListener {
  /**
   * Invoked when the spring is set to the AtRest state.
   */
  void onSpringAtRest(Spring spring);

  /**
   * Invoked when the spring activates (starts animating).
   */
  void onSpringActivate(Spring spring);

  /**
   * Invoked when every spring system loop iteration happens while the spring is not at rest.
   */
  void onSpringUpdate(Spring spring);

  /**
   * Invoked when the spring end state property is updated e.g. when 'setEndValue' is called.
   */
  void onSpringEndStateChange(Spring spring);

}
