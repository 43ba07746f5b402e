package com.pelnovia.awt.graph;

/**
 * Line graph over any number of XY data sets; axis ranges are taken across all sets together.
 */
public class LineGraphModel
  extends GraphModel
{
  private XYGraphDataSet[] dataSets;
  /**
   * Starts as -201; the meaning of that value type belongs to DataSetUtilities.
   */
  private int xAxisType = -201;
  private ValueLabeler xAxisLabeler = null;
  private double[] xIntervals = null;
  /**
   * Affects only the Y range; the X range always follows the data.
   */
  private boolean showZero = false; // if true, then always show zero on the value axis.
  
  public LineGraphModel(XYGraphDataSet[] dataSets) {
    // The array is kept as given, so later changes by the caller show up in the graph.
    this.dataSets = dataSets;
  }
  
  /** Manually specify the tick intervals along the x axis.  Otherwise they are
   * computed automatically
   */
  public void setXTickValues(double[] intervals) {
    // A non-null array overrides the automatic X ticks; passing null goes back to computing them.
    xIntervals = intervals;
  }
  
  /** Set to true, if you want to always display zero on the Y axis,
   * even if zero is not within the actual data range.  By default, this
   * is set to false.
   */
  public void setShowZero(boolean v) {
    showZero = v;
  }
  
  public GraphDataSet getDataSet(int setNum) {
    return dataSets[setNum];
  }
  
  /** Gets the type of value for the x-axis */
  public int getXAxisType() {
    return xAxisType;
  }
  
  /** Sets the type of value for the x-axis 
   * @param valueType The type of value, such as a dollar value, percentage or integer.
   */
  public void setXAxisType(int valueType) {
    this.xAxisType = valueType;
  }
  
  public int getDataSetCount() {
    return dataSets.length;
  }
  
  public void setXAxisLabeler(ValueLabeler vl) {
    xAxisLabeler = vl;
  }
  
  /**
   * A labeler set here takes over from the default formatting, and it is given the X axis type.
   */
  public String getLabelForXAxis(double value) {
    if (xAxisLabeler != null) {
      return xAxisLabeler.getLabelForValue(value, xAxisType);
    }
    return DataSetUtilities.getLabelForValue(value, xAxisType);
  }
  
  /** 
   * Gets the list of values for tick marks that should be drawn along the Y scale
   * @param lineHeight The approximate height of each tick (used to make sure the ticks
   * aren't too close together).
   * @param height The pixel height of the axis
   * @return An array of values that should be drawn as tick-marks along the
   * y axis.
   */
  public double[] getYTickValues(int lineHeight, int height) {
    // The Y range already includes zero when showShowZero is on, so the ticks will cover zero too.
    return DataSetUtilities.getTickValues
      (lineHeight, height, getMinYValue(), getMaxYValue(), valueType);
  }
  
  /** 
   * Gets the list of values for tick marks that should be drawn along the X scale.
   * Returns the manually specified intervals if any were set.
   * @return An array of values that should be drawn as tick-marks along the
   * x axis.
   */
  public double[] getXTickValues() {
    if (xIntervals != null) {
      return xIntervals;
    }
    // The spacing of 20 and axis length of 250 are fixed here and do not follow the real pixel
    // size.
    return DataSetUtilities.getTickValues(20, 250, getMinXValue(), getMaxXValue(), xAxisType);
  }
  
  /** Gets the maximum value in the range for all data sets */
  public double getMaxYValue() {
    // With no data sets the range collapses to 0.
    if (dataSets.length < 1) {
      return 0;
    }
    double max = DataSetUtilities.getMaxValue(dataSets[0].yvalues);
    // Set 0 is the seed, so the loop only visits the rest; the order makes no difference to the
    // result.
    for (int i=dataSets.length-1; i>=1; i--) {
      double m = DataSetUtilities.getMaxValue(dataSets[i].yvalues);
      if (m > max) {
        max = m;
      }
    }
    // Pulls the maximum up to at least zero, so data that is all negative, such as -5 to -2, still
    // reaches 0.
    return showZero ? Math.max(0, max) : max;
  }
  
  /** Gets the minimum value in the range for all data sets */
  public double getMinYValue() {
    if (dataSets.length < 1) {
      return 0;
    }
    double min = DataSetUtilities.getMinValue(dataSets[0].yvalues);
    for (int i=dataSets.length-1; i>=1; i--) {
      double m = DataSetUtilities.getMinValue(dataSets[i].yvalues);
      if (m < min) {
        min = m;
      }
    }
    // Pulls the minimum down to zero at most, so data from 3 to 8 becomes a range of 0 to 8.
    return showZero ? Math.min(0, min) : min;
  }
  
  /** Gets the maximum value in the domain for all data sets */
  public double getMaxXValue() {
    if (dataSets.length < 1) {
      return 0;
    }
    double max = DataSetUtilities.getMaxValue(dataSets[0].xvalues);
    for (int i=dataSets.length-1; i>=1; i--) {
      double m = DataSetUtilities.getMaxValue(dataSets[i].xvalues);
      if (m > max) {
        max = m;
      }
    }
    return max;
  }
  
  /** Gets the minimum value in the domain for all data sets */
  public double getMinXValue() {
    if (dataSets.length < 1) {
      return 0;
    }
    double min = DataSetUtilities.getMinValue(dataSets[0].xvalues);
    for (int i=dataSets.length-1; i>=1; i--) {
      double m = DataSetUtilities.getMinValue(dataSets[i].xvalues);
      if (m < min) {
        min = m;
      }
    }
    return min;
  }
  
  /** Gets the value at the specified interval.  Negative values will get the last
    * stored value.
    */
  public double getDataSetYValue(int dataSetNum, int interval) {
    // Any negative interval, not just -1, picks the last Y value; an index past the end throws.
    return dataSets[dataSetNum].yvalues[interval>=0 ? interval : dataSets[dataSetNum].yvalues.length-1];
  }
  
  /** Gets the value at the specified interval.  Negative values will get the last
    * stored value.
    */
  public double getDataSetXValue(int dataSetNum, int interval) {
    // Any negative interval picks the last X value.
    return dataSets[dataSetNum].xvalues[interval>=0 ? interval : dataSets[dataSetNum].xvalues.length-1];
  }

}
