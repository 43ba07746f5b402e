package com.pelnovia.apps.md.controller;

/**
 * Interface that needs to be implemented to receive information about changes in the list of 
 * installed extensions and features.
 */
public interface FeatureListener {
  /**
   * Called when the installed extensions or their features change.
   */
  void featureListModified();
}
