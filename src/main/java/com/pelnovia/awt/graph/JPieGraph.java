/*
 * Draws a pie chart from the first value of every data set in a PieGraphModel, each slice's angle
 * being its share of the total times 360 degrees. In 3D the pie is stacked from 15 layers, each
 * drawn one pixel up and left of the one before, using darker colors below and the normal colors
 * on top. Slices on the top layer also get hit polygons, registered as BalloonHelp areas when not
 * printing.
 */
package com.pelnovia.awt.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

/**
 * A pie chart that displays values (as percentages) of a distribution
 */
public class JPieGraph extends JGraph {

	protected int leftMargin = 20;
	protected int rightMargin = 20;
	protected int topMargin = 20;
	protected int bottomMargin = 20;

    public JPieGraph(PieGraphModel model) {
        super(model);
    }

    public void setModel(PieGraphModel model) {
    	super.setNewModel(model);
    }

    public synchronized void drawGraph( Graphics g, int w, int h, boolean printing ) {

		if ( g == null )
			return;

		g.setColor( Color.white );
		g.fillRect( 0, 0, w, h );

		if ( model == null )
			return;

		boolean threeD = model.isThreeD();

		PieGraphModel pmodel = (PieGraphModel)model;
		int numSets = pmodel.getDataSetCount();
		int i,k;

		// Old help areas are cleared before the empty-model check, so a model with no sets leaves
		// none behind.
		if ( !printing )
			removeAllBalloonHelpItems();

        if ( numSets <= 0 )
			return;

		double currentAngle = -180;

		double thisTotal = 0;
		double totalValues = 0;

		leftMargin = 10;
		topMargin = 10;
		bottomMargin = 20;
		rightMargin = 20;

		int numLayers;
		if ( threeD )
			numLayers = 15;
		else
			numLayers = 1;

		int graphDimension;
		// The pie is a circle sized to the shorter side, and the spare width or height goes to the
		// right or bottom margin: with w 300 and h 200 the diameter is 170 and the right margin
		// 120.
		if ( w > h ) {
			graphDimension = h - (topMargin + bottomMargin);
			rightMargin = w - (graphDimension + leftMargin);
		}
		else
		{
			graphDimension = w - (leftMargin + rightMargin);
			bottomMargin = h - (graphDimension + topMargin);
		}

		for ( i = 0; i < numSets; i++ ) {
			totalValues += pmodel.getDataSetValue( i, 0);
		}

		int graphRadius = graphDimension / 2;
		Point graphCenter = new Point( leftMargin + graphRadius, topMargin + graphRadius );
		// Adding numLayers to left and top and subtracting it from right and bottom moves the
		// circle down and right without resizing it; each layer then moves it back by one pixel.
		topMargin += numLayers;
		leftMargin += numLayers;
		bottomMargin -= numLayers;
		rightMargin -= numLayers;

		// - this create all of the colors once to speed up the process

		Color[] colors = new Color[numSets];
		Color[] darkColors = new Color[numSets];
		Color[] lightColors = new Color[numSets];

		for ( i = 0; i < numSets; i++ ) {
			Color c = pmodel.getDataSet( i ).getColor();
			colors[i] = c;
			// Dark and light shades are 50 lower or higher per component, clamped at 0 and 255.
			darkColors[i] = new Color( Math.max(c.getRed()-50, 0), Math.max(c.getGreen()-50, 0), Math.max(c.getBlue()-50, 0) );
			lightColors[i] = new Color( Math.min(c.getRed()+50, 255), Math.min(c.getGreen()+50, 255), Math.min(c.getBlue()+50, 255) );
		}

		for ( k = 0; k < numLayers; k++ ) {
			// Every layer restarts at -180 degrees, the 9 o'clock position in AWT's
			// counterclockwise arc angles.
			currentAngle = -180;
			for ( i = 0; i < numSets; i++ )
			{
				PieGraphDataSet currentSet = (PieGraphDataSet)pmodel.getDataSet( i );
				thisTotal = currentSet.getValue(0);

				// -- set different colors for 3d and 2d
				g.setColor( k < numLayers - 1 ? // use a darker for the bottom layers
								darkColors[i] :			  // otherwise, use the normal color
								colors[i]);

				double newAngle = ((thisTotal/totalValues) * 360);

				// The sweep gets one extra degree, which covers the part lost when the angles are
				// truncated to int.
				g.fillArc( leftMargin, topMargin, w - (rightMargin + leftMargin),
						   h - (bottomMargin + topMargin),
						   (int)currentAngle, (int)newAngle + 1 );

				// - if either the first or the last layer, add the "lines" that show the sections
				if ( (k == 0) || (k == numLayers - 1) ) {
					g.setColor( lightColors[i] );
					g.drawArc( leftMargin, topMargin, w - (rightMargin + leftMargin),
							   h - (bottomMargin + topMargin),
							   (int)currentAngle, (int)newAngle );
				}

				// - determine the number of points to use in the arc area
				if ( k == numLayers - 1 ) {
					// The hit polygon holds the center, one rim point every 5 degrees and the
					// exact end point: a 72 degree slice gives rim steps at 0 to 70 degrees and 17
					// points in all.
					int numPoints = 2;
					for ( int counter = 0; counter < newAngle || numPoints == 0; counter+=5 )
						numPoints++;

					int xbpoints[] = new int[numPoints];
					int ybpoints[] = new int[numPoints];

					xbpoints[0] = graphCenter.x;
					ybpoints[0] = graphCenter.y;
					int tempAngle = 0;
					for ( int p = 1; p < numPoints - 1; p++ ) {
						xbpoints[p] = graphCenter.x + (int)(graphRadius * Math.cos( ((int)currentAngle + tempAngle) / 180.0 * Math.PI ));
						// The sine is negated because screen y grows downward while arc angles
						// turn counterclockwise.
						ybpoints[p] = graphCenter.y + (int)(-1 * graphRadius * Math.sin( ((int)currentAngle + tempAngle) / 180.0 * Math.PI ));
						tempAngle += 5;
					}
					xbpoints[numPoints-1] = graphCenter.x + (int)(graphRadius * Math.cos( ((int)currentAngle + (int)newAngle) / 180.0 * Math.PI ));
					ybpoints[numPoints-1] = graphCenter.y + (int)(-1 * graphRadius * Math.sin( ((int)currentAngle + (int)newAngle) / 180.0 * Math.PI ));

					// - display the points and the polygon
					if ( !printing )
						addBalloonHelpArea( new BalloonHelp( pmodel.getDataSet(i),
															 new Polygon( xbpoints, ybpoints, xbpoints.length ),
															 new Dimension( w, h ) ) );
				}
				currentAngle += newAngle;
			}
			topMargin--;
			leftMargin--;
			bottomMargin++;
			rightMargin++;
		}

		bottomMargin -= numLayers;
		rightMargin -= numLayers;

    }

    public Dimension getPreferredSize() {
        return new Dimension(200,200);
    }
    public Dimension getMinimumSize() {
            return new Dimension(150,150);
    }

}
