/*
 * Supplies the label text for a numeric value of a given value type.
 */
package com.pelnovia.awt.graph;

public interface ValueLabeler {
  public String getLabelForValue(double value, int valueType);  
}
