package com.pelnovia.awt;

import java.awt.event.InputEvent;

/**
 * Listen to clicks on a JLinkLabel.  The listener will be called on the
 * Swing thread.  The inputEvent will be the release on the label.
 * The object passed in is the link target of the label.
 */
public interface JLinkListener {
  /**
   * linkObj is null for labels built from an Action.
   */
  public void linkActivated(Object linkObj, InputEvent evt);
}
