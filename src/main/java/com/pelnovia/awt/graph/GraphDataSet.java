package com.pelnovia.awt.graph;

import java.awt.Color;

/**
 * Abstract Class representing data to be graphed.
 */
public abstract class GraphDataSet {
    // static color enumerator so all Graphable DataSets use distinctly different colors
    // if they do not have it set on their own
    private static ColorEnumerator colorEnum = new ColorEnumerator();
    
    protected String dataSetName;
    protected String dataSetDetails[];
    protected Object dataSetReference;
    protected Color color = null;
    
    
    /**
     * A null color takes the next one from the shared enumerator, so all data sets created without
     * a color draw from a single sequence.
     */
    public GraphDataSet(String dataSetName, String[] dataSetDetails, Object dataSetReference, Color color) {
        this.dataSetName = dataSetName;
        this.dataSetDetails = dataSetDetails;
        this.dataSetReference = dataSetReference;
        this.color = ((color != null) ? color : colorEnum.nextColor());
    }
    
    
    /**
     * Restarts the shared sequence, so data sets created afterwards repeat colors already given
     * out.
     */
    public static final void resetColors() {
        colorEnum.reset();
    }
    
    
    /////////////////////////////////////////////////////////////////////////
    // accessor methods
    /////////////////////////////////////////////////////////////////////////

	public Color getColor() {
        return color;
    }
    
    
    public String getName() {
        return dataSetName;
    }
    
    
    /**
     * Returns the array passed to the constructor itself, not a copy.
     */
    public String[] getDetails() {
        return dataSetDetails;
    }
    
    
    public Object getReference() {
        return dataSetReference;
    }
    
    
    public String toString() {
        return getName();
    }
    
}
