/*
 * Checked exception holding the ID of the module it reports.
 */
package com.pelnovia.apps.md.controller;

public class OutdatedExtensionException extends Exception {
  private String moduleID;
  public OutdatedExtensionException(String moduleID) {
    this.moduleID=moduleID;
  }
  public String getExtensionID() { return moduleID; }
}
