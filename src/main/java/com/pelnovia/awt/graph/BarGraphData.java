/*
 * Holds the bar-graph data sets and interval labels, answers queries by index, and works out the
 * value scale. getMinValue and getMaxValue scan each set through DataSetUtilities, starting from
 * zero. getTickValues passes that range and valueType on to DataSetUtilities. Value labels come
 * from the custom labeler when one is set, otherwise from DataSetUtilities. The interval count is
 * the length of the longest values array, and shorter sets return NaN past their end.
 */
package com.pelnovia.awt.graph;

/**
 * <b>BarGraphData</b><br>
 * Holds the data sets and interval labels for a Bar Graph.<p>
 *
 */
public class BarGraphData {

	private BarGraphDataSet[] dataSets;
  private double 	firstIntervalLocation;
	private String[] intervalLabels;
  /**
   * Passed unchanged to DataSetUtilities and to any custom labeler; setValueType replaces it.
   */
  private int valueType = -204;
  /**
   * While null, getLabelForValue falls back to DataSetUtilities.
   */
  private ValueLabeler customLabeler = null;
  
  public BarGraphData(BarGraphDataSet[] dataSets, String[] labels) {
  	this.dataSets = dataSets;
  	intervalLabels = labels;
  }
  
  public void setValueLabeler(ValueLabeler customLabeler) {
  	this.customLabeler = customLabeler;
  }
  
  public String getDataSetLabel(int dataSet) {
  	return dataSets[dataSet].dataSetName;
  }
  
  public void setValueType(int type) {
  	this.valueType = type;
  }
  
  public int getValueType() {
  	return valueType;
  }

	public String getIntervalLabel(int i) {
		// A null label array or an out-of-range index gives an empty string instead of throwing;
		// with three labels, i=3 returns "".
		if ((intervalLabels==null) || (i<0) || (i >= intervalLabels.length)) 
			return "";
		return intervalLabels[i];
	}

	public double[] getTickValues(int lineHeight, int height) {
  	// The bounds come from getMinValue and getMaxValue, so the tick range always spans zero.
  	return DataSetUtilities.getTickValues(lineHeight, height, getMinValue(), getMaxValue(), valueType);
	}
	public String getLabelForValue(double value) {
		if (customLabeler==null)
			return DataSetUtilities.getLabelForValue(value, valueType);	
		return customLabeler.getLabelForValue(value, valueType);	
	}
  
public String[] getDataSetDetails(int dataSet) {
  	if (dataSet < dataSets.length) 
  		return dataSets[dataSet].dataSetDetails;
  	else
  		return new String[]{"?"};
  }
  public Object getDataSetReference(int dataSet) {
  	return dataSets[dataSet].dataSetReference;
  }

	public int getDataSetCount() {
		return dataSets.length;
	}

	public int getIntervalCount() {
		int numIntervals = 0;
		// Sets may differ in length and the longest one wins; lengths 4 and 6 give 6 intervals.
		for (int i=dataSets.length-1; i>=0; i--) 
			if (dataSets[i].values.length > numIntervals) 
				numIntervals = dataSets[i].values.length;
		return numIntervals;
	}

	/**
	 * Because the scan starts at zero, data that is all negative still yields 0; maxima of -3 and
	 * -1 give 0.
	 */
	public double getMaxValue() {
		double maxValue = 0.; // ASSERT: always includes 0 in scale
		for (int i=dataSets.length-1; i>=0; i--) {
			double val = DataSetUtilities.getMaxValue(dataSets[i].values);
			if (val != Double.NaN)
				if (val > maxValue) 
					maxValue = val;
			}
		return maxValue;
}

	/**
	 * Likewise, minima of 2 and 5 give 0, so bars are measured from a zero baseline.
	 */
	public double getMinValue() {
		double minValue = 0.; // ASSERT: always includes 0 in scale
		for (int i=dataSets.length-1; i>=0; i--) {
			double val = DataSetUtilities.getMinValue(dataSets[i].values);
			if (val != Double.NaN)
				if (val < minValue) 
					minValue = val;
			}
		return minValue;
	}

	public double getDataSetValue(int dataSet, int interval) {
		BarGraphDataSet dset = dataSets[dataSet];
		// An interval past this set's end returns NaN, so shorter sets read as missing values; a
		// negative interval throws.
		if (interval < dset.values.length) 
			return dset.values[interval];
		else
			return Double.NaN;
	}

}
