package com.pelnovia.awt;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * GridBagConstraints that can be set up in one chained expression, for example
 * {@code GridC.getc(0, 1).wx(1).fillx().insets(12,12,12,12)}. Each setter changes this object
 * and returns it.
 */
public class GridC extends GridBagConstraints {

  /**
   * New constraints for the cell at x, y; everything else keeps the GridBagConstraints defaults
   * (no weight, no fill, centred, no insets).
   */
  public static GridC getc(int x, int y) {
    GridC c = new GridC();
    c.gridx = x;
    c.gridy = y;
    return c;
  }

  public GridC insets(int top, int left, int bottom, int right) {
    // A new Insets each time, so constraints never share one.
    this.insets = new Insets(top, left, bottom, right);
    return this;
  }

  /**
   * Stored as GridBagConstraints' double weightx.
   */
  public GridC wx(float wx) {
    this.weightx = wx;
    return this;
  }

  public GridC wxy(float wx, float wy) {
    this.weightx = wx;
    this.weighty = wy;
    return this;
  }

  public GridC fillx() {
    this.fill = HORIZONTAL;
    return this;
  }

  public GridC fillboth() {
    this.fill = BOTH;
    return this;
  }

  /** The label column of a form: right-aligned, not stretched, a little space before the field. */
  public GridC label() {
    // Overwrites any anchor, fill, weight and insets set earlier in the chain, so call it before
    // insets() to change them.
    this.anchor = EAST;
    this.fill = NONE;
    this.weightx = 0;
    return insets(2, 0, 2, 4);
  }

  /** The field column of a form: takes the spare width. */
  public GridC field() {
    // Also overwrites insets set earlier in the chain.
    this.anchor = WEST;
    this.fill = HORIZONTAL;
    this.weightx = 1;
    return insets(2, 0, 2, 0);
  }

}
