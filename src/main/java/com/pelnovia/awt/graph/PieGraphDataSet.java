package com.pelnovia.awt.graph;

import java.awt.Color;

/**
 * This is a simple collection of at least one value and some optional details about the set.
 */
public class PieGraphDataSet
  extends GraphDataSet
{
  /** the value */
  protected double value = 0;
  
  /** Creates the data set with all necessary parameters */
  public PieGraphDataSet(String name, String[] details, Object userObj, double value, 
    Color color) 
  {
    super(name, details, userObj, color);
    this.value = value;
  }
  
  /**
   * Always a single interval, whatever the value.
   */
  public int getNumIntervals() {
    return 1;
  }
  
  /**
   * The interval argument is ignored.
   */
  public double getValue(int interval) {
    return value;
  }
  
  
}
