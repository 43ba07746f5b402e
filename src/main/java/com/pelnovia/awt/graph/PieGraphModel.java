package com.pelnovia.awt.graph;

/**
 * A set of data to be displayed on a pie graph and the logic necessary to access it.
 */
public class PieGraphModel
  extends GraphModel
{
  private PieGraphDataSet[] dataSets;
  
  public PieGraphModel(PieGraphDataSet[] dataSets) {
    this.dataSets = dataSets;
  }
  
  public GraphDataSet getDataSet(int setNum) {
    return dataSets[setNum];
  }
  
  public int getDataSetCount() {
    return dataSets.length;
  }
  
  /** Gets the single value of the specified data set.  The interval is ignored.
    */
  public double getDataSetValue(int dataSetNum, int interval) {
    // Reads index 0 whatever interval is passed, because a pie set holds only one value.
    return dataSets[dataSetNum].getValue(0);
  }

}
