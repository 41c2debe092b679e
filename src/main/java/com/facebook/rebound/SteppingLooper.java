package com.facebook.rebound;

/**
 * This SpringLooper implementation lets you progress the running
 * animation using its step() method which will run the simulation
 * loop to catch up to the requested elapsed time.
 *
 */
public class SteppingLooper extends SpringLooper {

  private boolean mStarted;
  private long mLastTime;

  @Override
  public void start() {
    mStarted = true;
    // The clock restarts at zero on every start().
    mLastTime = 0;
  }

  /**
   * Progresses the spring simulation loop by the requested number of elapsed ms.
   * 
   * @param elapsedMS The amount of time to catch up to
   * @return true when the spring system is idle after the catchup has finished.
   */
  public boolean step(long elapsedMS) {
    // Before start() or after stop(), nothing runs and false is returned, even when the system is
    // idle.
    if (mSpringSystem == null || !mStarted) {
      return false;
    }
    long simulationTime = mLastTime + elapsedMS;
    mSpringSystem.loop(elapsedMS);
    mLastTime = simulationTime;
    return mSpringSystem.getIsIdle();
  }

  @Override
  public void stop() {
    mStarted = false;
  }
}
