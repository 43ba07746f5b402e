package com.pelnovia.awt.graph;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This interface is for passing data to classes that graph it.
 */
public interface GraphDataSource {
	/**
	 * Period codes numbered 1 to 6. The interval argument of the second getDataSetByDateRange is a
	 * plain int, and these are the named values this interface offers for it.
	 */
	int DAY = 1;
	int WEEK = 2;
	int MONTH = 3;
	int YEAR = 4;
	int ALL = 5;
	int NONE = 6;
	
    
    /**
     * Returns the default date format of this data source.
     */
    public SimpleDateFormat getDefaultDateFormat();
    
    
    /**
     * Returns the types of data sets this data source can produce.
     */
    public String[] getAvailableDataSetTypes();
    
    
	/**
	 * Returns the names of the data sets available for the given type.
	 */
	public String[] getAvailableDataSets(String type);
	
	
	/**
	 * Returns the possible values of a data set from this data source to graph.
	 */
	public String[] getPossibleGraphValues();
	
    
    /**
     * Returns a {@link DataSet} for the given date range.
     */
    public DataSet getDataSetByDateRange(String dataSetType, String dataSetName, Date start, Date end, String dataSetDetails);
	
	/**
	 * Returns a {@link DataSet} for the given date range and interval.
	 */
	public DataSet getDataSetByDateRange(String dataSetType, String dataSetName, Date start, Date end, String dataSetDetails, int interval);
    
}
