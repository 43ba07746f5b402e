/*
 * Pairs a feature module with the URI, icon and description used to invoke one of its features;
 * values are set only in the constructor and exposed through getters.
 */
package com.pelnovia.apps.md.controller;

import java.awt.Image;

/**
 * Representation of an invokable feature of a feature module.
 */
public class FeatureInvoker  {

  private FeatureModule module;
  private String uri;
  private Image icon;
  private String desc;
  
  public FeatureInvoker(FeatureModule fmodule, String uri, Image icon, String desc) {
    this.module = fmodule;
    this.uri = uri;
    this.icon = icon;
    this.desc = desc;
  }
  public String getURI() {
    return uri;
  }
  /**
   * Returns the description passed to the constructor.
   */
  public String getText() {
    return desc;
  }
  public FeatureModule getModule() {
    return module;
  }
  public Image getIcon() {
    return icon;
  }
}
