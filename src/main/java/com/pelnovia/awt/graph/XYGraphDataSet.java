package com.pelnovia.awt.graph;

import java.awt.Color;

/**
 * This is a simple collection of at least one value and some optional details about the set.
 */
public class XYGraphDataSet
  extends GraphDataSet
{
  /** the values */
  protected double[] xvalues;
  /**
   * Expected to run parallel to xvalues, index for index; the constructor does not check lengths.
   */
  protected double[] yvalues;
  
  /** Creates the data set with all necessary parameters */
  public XYGraphDataSet(String name, String[] details, Object userObj, 
    double[] xvalues, double[] yvalues, Color color) 
  {
    super(name, details, userObj, color);
    this.xvalues = xvalues;
    this.yvalues = yvalues;
  }
  
  public int getNumValues() {
    // A null yvalues array counts as zero values; the length of xvalues is not consulted.
    return yvalues==null ? 0 : yvalues.length;
  }  
}
