package com.pelnovia.apps.md.controller;

/**
 * A status monitor interface to allow objects to declare progress.
 *
 */
public interface StatusMonitor {

  /**
   * Set the current amount of progress on some scale from 0 to 1, presented as
   * a percentage.
   *
   * @param percentage the amount of progress from 0 to 1 inclusively
   */
  public void setPercentComplete(float percentage);

  /**
   * Set the current status string to be displayed.
   *
   * @param status the updated status to be displayed
   */
  public void setStatus(String status);

  /**
   * Returns whether or not the action associated with the monitor has been
   * canceled.
   *
   * @return <tt>true</tt> if the action has been canceled by the user,
   * <tt>false</tt> otherwise
   */
  public boolean isCanceled();

}
