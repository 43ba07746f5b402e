package com.pelnovia.awt.graph;

/**
 * Base of the graphs drawn from a GraphModel (JBarGraph, JLineGraph, JPieGraph). GraphPanel does
 * the off-screen rendering and balloon help; this adds the model the subclasses draw.
 */
public abstract class JGraph extends GraphPanel {

    /** The data to draw; the subclasses cast it to their own model type. May be null. */
    protected GraphModel model;

    public JGraph(GraphModel model) {
        super();
        // May be null, as the field allows.
        this.model = model;
    }

    /**
     * Replaces the model and draws the graph again from it.
     */
    protected void setNewModel(GraphModel newModel) {
        this.model = newModel;
        // The new model is drawn at once; the old one is no longer referenced here.
        renderGraph();
    }

}
