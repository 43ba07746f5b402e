package com.pelnovia.awt.graph;

public abstract class GraphModel {
	
	protected int valueType;
    /** 
     * This object is responsible for providing labels for the graph.
     * null may be present if the default labels are to be used for the
     * range
     */
    protected ValueLabeler valueLabeler;
    protected String title;
    protected boolean threeD;
    
    
    /**
     * Defaults are integer values, default labels, an empty title and 3D drawing.
     */
    public GraphModel() {
    	valueType = DataSetUtilities.TYPE_INT;
    	valueLabeler = null;
        title = "";
        threeD = true;
    }
	
	
    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }
    public void setValueLabeler(ValueLabeler valueLabeler) { this.valueLabeler = valueLabeler; }
    public void setValueType(int valueType) { this.valueType = valueType; }
	public int getValueType() { return valueType; }
    public boolean isThreeD() { return threeD; }
    public void setThreeD(boolean val) { threeD = val; }
    

	public abstract GraphDataSet getDataSet(int pos);
	public abstract int getDataSetCount();
    
    
    /**
     * A set ValueLabeler takes precedence. Without one, the text is the String.valueOf form from
     * DataSetUtilities.
     */
    public String getLabelForValue(double value) {
        if(valueLabeler != null) {
            return valueLabeler.getLabelForValue(value, valueType);
        }
        
        return DataSetUtilities.getLabelForValue(value, valueType);
    }
    
}
