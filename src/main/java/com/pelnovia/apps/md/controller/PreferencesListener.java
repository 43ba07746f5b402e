package com.pelnovia.apps.md.controller;

/**
 * A single object that listens for new preferences after they are written.
 * 
 */
public interface PreferencesListener {
  
  /**
   * Called after new preferences have been written.
   */
  public void preferencesUpdated();

}
