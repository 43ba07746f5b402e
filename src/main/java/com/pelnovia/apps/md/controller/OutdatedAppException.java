/*
 * Checked exception that carries the ID of the module it concerns, which is read back through
 * getExtensionID.
 */
package com.pelnovia.apps.md.controller;

public class OutdatedAppException extends Exception {
  private String moduleID;
    private String appDescriptiveVersion;
    private int extensionBuildNumber;

  public OutdatedAppException(String moduleID) {
    this.moduleID=moduleID;
  }

  public String getExtensionID() {
    return moduleID;
  }
}
