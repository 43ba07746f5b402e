/*
 * Draws a line graph of every data set in a LineGraphModel, either as flat lines or as 3D ribbons
 * receding into a box. drawGraph works in stages: it sizes the margins from the set count and
 * label widths, and derives pixel scales from the value ranges widened to the outer ticks. It then
 * draws the y and x gridlines and the axes, and finally draws each set in turn, registering a hit
 * polygon for each as a BalloonHelp area when not printing. The margin and depth fields are shared
 * state that drawGraph recomputes at the start of each call and shifts while it draws.
 */
package com.pelnovia.awt.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;

/**
 * A Line graph that displays a line for each entry in it's model
 */
public class JLineGraph extends JGraph
{

	/**
	 * Pixel margins around the plot area; drawGraph reassigns all four on each call, so these
	 * starting values only matter before the first draw.
	 */
	protected int leftMargin = 80;
	protected int rightMargin = 40;
	protected int topMargin = 10;
	protected int bottomMargin = 30;

	/**
	 * Depth of the 3D box in depth units, width of one set's ribbon in the same units, and pixels
	 * per depth unit to the right and upward; in 2D drawGraph sets depth and width to 1 and both
	 * offsets to 0, which turns every depth shift below into no shift.
	 */
	protected int graphDepth = 10;
	protected int lineWidth = 1;
	protected int threeDXOffset = 3;
	protected int threeDYOffset = 2;

	private boolean showShadow = true;


    /**
    * constructor - associates the data model with this graph
    */
    public JLineGraph(LineGraphModel model)
    {
        super(model);
    }

    public void setModel(LineGraphModel model) {
    	super.setNewModel(model);
    }

    /**
    * sets whether to display a shadow for the data sets.  Setting to false
    * will display all sets with the same line thickness and shade
    */
    public void setShowShadow(boolean val) {
    	// renderGraph runs only when the flag changes, so setting the same value again does not
    	// redraw.
    	if (showShadow != val) {
    		showShadow = val;
    		renderGraph();
    	}
    }

    /**
    * gets the flag whether to display a shadow for the data sets.
    */
    public boolean getShowsShadow() { return showShadow; }



	/**
	* create a graph image of the correct type, with changes being made to the
	* image buffer
	*/
	public synchronized void drawGraph(Graphics g, int w, int h, boolean printing)
	{
		// The method is synchronized because it rewrites the margin and depth fields as it draws;
		// the white fill comes before the model check so a graph without a model is still cleared.
		if ( g == null )
			return;

		g.setColor( Color.white );
		g.fillRect( 0, 0, w, h );

		if ( model == null )
			return;

		LineGraphModel model = (LineGraphModel)this.model;
		int numSets = model.getDataSetCount();
                int x = 0;
		int y = 0;
                if ( numSets <= 0 ) {
			return;
                }

		boolean threeD = model.isThreeD();

		if ( threeD ) {
			// Depth grows by 9 units per set up to 45, and each set gets an equal integer share: 3
			// sets give depth 27 and lineWidth 9, 10 sets give depth 45 and lineWidth 4, so
			// lineWidth * numSets never exceeds graphDepth.
			graphDepth = Math.min( 45,  9 * numSets );
			x = (int)((float)numSets / (float)graphDepth) * 3;
			y = (int)((float)numSets / (float)graphDepth) * 2;
			lineWidth = graphDepth / numSets;
			threeDYOffset = 2;
			threeDXOffset = 3;
		} else {
			graphDepth = 1;
			lineWidth = 1;
			threeDXOffset = 0;
			threeDYOffset = 0;
		}

		// -- calculate the size of the margins
		FontMetrics fm = g.getFontMetrics();
		leftMargin = 40;
		// Right and top margins leave room for the back wall: with depth 27 the right margin is
		// 27*3+10 = 91 and the top 27*2+10 = 64, while in 2D they fall to their floors of 20 and
		// 40.
		rightMargin = Math.max( (graphDepth * threeDXOffset) + 10, 20 );
		bottomMargin = 20;
		topMargin = Math.max( (graphDepth * threeDYOffset) + 10, 40 );

		// The model chooses the y ticks from the label height plus 3 pixels and the plot height; a
		// null tick array on either axis becomes empty, so the two-tick check below rejects it.
		double[] yTicks = model.getYTickValues( (fm.getMaxAscent() + fm.getMaxDescent()) + 3, h - this.bottomMargin - this.topMargin );
		double[] xTicks = model.getXTickValues();
		if (xTicks ==null) xTicks=new double[0];
		if (yTicks ==null) yTicks=new double[0];

		// -- calculate the x and y minima and maxima
		double minY = model.getMinYValue(), maxY = model.getMaxYValue();
		double mnx = model.getMinXValue(), mxx = model.getMaxXValue();
		// The first and last tick are used as the smallest and largest, and the value ranges are
		// widened to include them.
		if ( yTicks.length > 0 ) {
			minY = Math.min( yTicks[0], minY );
			maxY = Math.max( yTicks[yTicks.length-1], maxY );
		}
		if ( xTicks.length > 0 ) {
			mnx = Math.min( xTicks[0], mnx );
			mxx = Math.max( xTicks[xTicks.length-1], mxx );
		}

		// -- make sure we have the x ticks and the y ticks, and the ranges
		// -- are valid
		if ( yTicks.length <= 1 || xTicks.length <= 1 ) {
			System.err.println("JLineGraph: Error: There must be at least two ticks for each axis");
			return;
		}

		// -- calculate the size of the left margin that we need
		leftMargin = Math.max( fm.stringWidth(model.getLabelForValue(maxY))+3,
		               Math.max( fm.stringWidth(model.getLabelForValue(minY)+"3"), leftMargin) );

		// Stop when the margins leave no positive plot height or width, for example on a component
		// shorter than its top plus bottom margin.
		if ( (h - bottomMargin) <= topMargin )
			return;
		if ( (w - rightMargin) <= leftMargin )
			return;

		double rangex = mxx - mnx;
		double rangey = maxY - minY;

		// A zero range would make the scale divisions below infinite, so drawing stops here
		// instead.
		if ( rangex == 0 || rangey == 0 ) {
			System.err.println("Nothing to graph - the available range is zero!");
			return;
		}

		// -- determine the scaling factors
		double xscale = (w - rightMargin - leftMargin) / rangex;
		// Pixels per value unit; they stay valid for every data set because the later margin
		// shifts move left and right, and top and bottom, by equal and opposite amounts, keeping
		// the plot size unchanged.
		double yscale = (h - bottomMargin - topMargin) / rangey;

		// -- draw the left axes
		int tickNum;
		for ( tickNum = 0; tickNum < yTicks.length; tickNum++ ) {
			String tempString = model.getLabelForValue( yTicks[tickNum] );
			int strWidth = fm.stringWidth( tempString);

			// Y ticks are spaced evenly by index, not by value: with a plot 240 pixels high and 5
			// ticks, integer division places them 0, 60, 120, 180 and 240 pixels above the x axis.
			int tickPosition = (h - bottomMargin) - (((h - bottomMargin - topMargin) * tickNum) / (yTicks.length-1) );

			g.setColor( Color.black );
			g.drawString( tempString, leftMargin - strWidth, tickPosition );
			g.setColor( Color.lightGray );
			// Each y gridline runs from the left edge to the axis, then diagonally back by the
			// full depth, then across the back wall to the right.
			g.drawLine( 2, tickPosition, leftMargin, tickPosition );

			g.drawLine( leftMargin, tickPosition, leftMargin + (graphDepth * threeDXOffset), tickPosition - (graphDepth * threeDYOffset) );
			g.drawLine( leftMargin + (threeDXOffset * graphDepth), tickPosition - (threeDYOffset * graphDepth),
			            w - rightMargin + (threeDXOffset * graphDepth), tickPosition - (threeDYOffset * graphDepth) );
		}

		// -- draw the bottom axis
		int lastTickEnding = -1;
		// Unlabelled x gridlines are drawn only when the plot width gives each tick at least 3
		// pixels.
		boolean showTicks= (float)(w - (rightMargin + leftMargin)) / (float)xTicks.length >= 3;
		for ( tickNum = 0; tickNum < xTicks.length; tickNum++ ) {
			String tempString = model.getLabelForXAxis(xTicks[tickNum]);
			int strHeight = fm.getMaxDescent() + fm.getMaxAscent();
			int strWidth = fm.stringWidth( tempString );

			// Unlike the y ticks, x ticks are placed by value, measured from the left margin.
			int tickPosition = (int)((xTicks[tickNum] - mnx) * xscale);
			// A label is drawn only if it starts past the end of the last drawn label and ends
			// before the right margin; lastTickEnding keeps that end, so crowded labels are
			// skipped rather than overlapped.
			if (tickPosition>lastTickEnding && (tickPosition+strWidth+leftMargin<w-rightMargin)) {
				g.drawLine( leftMargin + tickPosition, h - bottomMargin, leftMargin + tickPosition, (h - bottomMargin) + strHeight + 2 );
				g.setColor( Color.blue );
				g.drawString( tempString, leftMargin + tickPosition + 2, (h - bottomMargin) + strHeight );
				lastTickEnding=tickPosition + strWidth;
				g.setColor( Color.lightGray );
				g.drawLine( leftMargin + tickPosition, h - bottomMargin,
							leftMargin + tickPosition + (graphDepth * threeDXOffset), (h - bottomMargin) - (graphDepth * threeDYOffset) );
				g.drawLine( leftMargin + tickPosition + (graphDepth * threeDXOffset), (h - bottomMargin) - (graphDepth * threeDYOffset),
							leftMargin + tickPosition + (graphDepth * threeDXOffset), topMargin - (graphDepth * threeDYOffset) );
			} else {
				if (showTicks) {
					g.setColor(Color.lightGray);
					g.drawLine( leftMargin + tickPosition, h - bottomMargin,
								leftMargin + tickPosition + (graphDepth * threeDXOffset), (h - bottomMargin) - (graphDepth * threeDYOffset) );
					g.drawLine( leftMargin + tickPosition + (graphDepth * threeDXOffset), (h - bottomMargin) - (graphDepth * threeDYOffset),
								leftMargin + tickPosition + (graphDepth * threeDXOffset), topMargin - (graphDepth * threeDYOffset) );
				}
			}
		}

		// -- draw the axes
		g.setColor( Color.black );
		g.drawLine( leftMargin, topMargin, leftMargin, h - bottomMargin );
		g.drawLine( leftMargin, h - bottomMargin, w - rightMargin, h - bottomMargin );

		// In 3D the back wall, floor and right side of the box are outlined with the same depth
		// offsets the gridlines use.
		if ( threeD ) {
			g.drawLine( leftMargin, topMargin, leftMargin + (threeDXOffset * graphDepth), topMargin - (threeDYOffset * graphDepth) );
			g.drawLine( leftMargin + (threeDXOffset * graphDepth), topMargin - (threeDYOffset * graphDepth),
						w - rightMargin + (threeDXOffset * graphDepth), topMargin - (threeDYOffset * graphDepth) );

			g.drawLine( leftMargin, h - bottomMargin, leftMargin + (threeDXOffset * graphDepth), h - bottomMargin - (threeDYOffset * graphDepth) );
			g.drawLine( leftMargin + (threeDXOffset * graphDepth), topMargin - (threeDYOffset * graphDepth),
						leftMargin + (threeDXOffset * graphDepth), h - bottomMargin - (threeDYOffset * graphDepth) );
			g.drawLine( leftMargin + (threeDXOffset * graphDepth), h - bottomMargin - (threeDYOffset * graphDepth),
						w - rightMargin + (threeDXOffset * graphDepth), h - bottomMargin - (threeDYOffset * graphDepth) );


			g.drawLine( w - rightMargin + (threeDXOffset * graphDepth), topMargin - (threeDYOffset * graphDepth),
						w - rightMargin + (threeDXOffset * graphDepth), h - bottomMargin - (threeDYOffset * graphDepth) );
			g.drawLine( w - rightMargin + (threeDXOffset * graphDepth), h - bottomMargin - (threeDYOffset * graphDepth),
						w - rightMargin, h - bottomMargin );
		}


		// -- setup to draw the data sets
		if (!printing) removeAllBalloonHelpItems();

		int[] xvals = new int[4];
		int[] yvals = new int[4];

		int j, k;
		// Move the frame to the back wall; the loop then steps it forward by lineWidth per set, so
		// with depth 45 and lineWidth 4, set 0 is drawn 41 units deep and set 9 sits 5 units from
		// the front.
		rightMargin -= (graphDepth * threeDXOffset);
		leftMargin += (graphDepth * threeDXOffset);
		topMargin -= (graphDepth * threeDYOffset);
		bottomMargin += (graphDepth * threeDYOffset);

		XYGraphDataSet currentSet=null;
		for ( k = 0; k < numSets; k++ )
		{
			rightMargin += (lineWidth * threeDXOffset);
			leftMargin -= (lineWidth * threeDXOffset);
			bottomMargin -= (lineWidth * threeDYOffset);
			topMargin +=  (lineWidth * threeDYOffset);

			currentSet = (XYGraphDataSet)model.getDataSet(k);
			Color currentColor = currentSet.getColor();

			boolean firstVal = true;
			double lastX = 0, lastY = 0, thisX = 0, thisY = 0;

			g.setColor( currentColor );
			int numValues = currentSet.getNumValues();

			int xhpoly[] = new int[numValues * 2 + 1];
			int yhpoly[] = new int[numValues * 2 + 1];

			double slope = 0;
			// Scales the first slope band only, so pixel slopes up to 0.5 map linearly onto a
			// brightness change of 0 to 60.
			int maxColorDiff = 60;
			for ( j = 0; j < numValues; j++ )
			{
				g.setColor( Color.black );
				// Each value redraws the front axes of the current layer in black at its shifted
				// margins.
				g.drawLine( leftMargin, topMargin, leftMargin, h - bottomMargin );
				g.drawLine( leftMargin, h - bottomMargin, w - rightMargin, h - bottomMargin );

				thisX = leftMargin + ((currentSet.xvalues[j] - mnx) * xscale);
				thisY = (h - bottomMargin) - ((currentSet.yvalues[j] - minY) * yscale);

				// A segment needs two points, so the first value only records its position.
				if ( !firstVal )
				{
					if ( threeD ) {
						int xpoly[] = { (int)lastX,
										(int)lastX + (threeDXOffset * lineWidth),
										(int)thisX + (threeDXOffset * lineWidth),
										(int)thisX };
						int ypoly[] = { (h - bottomMargin),
										(h - bottomMargin) - (lineWidth * threeDYOffset),
										(h - bottomMargin) - (lineWidth * threeDYOffset),
										(h - bottomMargin) };

						// The floor shadow spans the segment's x extent at the layer's baseline;
						// XOR mode against white combines it with what is already drawn, and paint
						// mode is restored before the ribbon face.
						if (showShadow) {	// -- draw the shadow
							g.setColor( currentColor.darker().darker().darker() );
							g.setXORMode( Color.white );
							g.fillPolygon( new Polygon( xpoly, ypoly, 4 ) );
							g.setPaintMode();
						}

						// Slope is measured in screen pixels, where y grows downward; a vertical
						// segment gets 1000, which lands in the top band.
						if (thisX != lastX) {
							slope = (thisY - lastY) / (thisX - lastX);
						} else {
							slope = 1000; // -- some big number
						}

						int colorDiff = 0;

						boolean goingUp = slope>0;
						if (slope<0) slope = -slope;

						// Bands of the absolute slope set the brightness change: slope 0.25 gives
						// 30, 0.8 gives 56, 3 gives 75 + 4 = 79, and 6 or more gives 80.
						if ( slope <= 0.5 ) {
							colorDiff = (int)(2*slope * (maxColorDiff));
						} else if (slope <= 1) {
							colorDiff = (int)(70 * slope);
						} else if (slope < 6) {
							colorDiff = 75 + (int)(((slope-1)/5)*10);
						} else
							colorDiff = 80;

						// A positive pixel slope subtracts the change and darkens the face, a
						// negative one adds it and lightens it; each component is then clamped to
						// 0..255.
						if (goingUp)
							colorDiff *= -1;

						g.setColor( new Color( Math.min(Math.max(currentColor.getRed()+colorDiff,0),255),
											   Math.min(Math.max(currentColor.getGreen()+colorDiff,0),255),
											   Math.min(Math.max(currentColor.getBlue()+colorDiff,0),255)) );

						// The ribbon face is the segment plus its copy shifted back by lineWidth
						// depth units, filled with the shaded color and outlined in the set color.
						xvals[0] = (int) lastX;
						yvals[0] = (int) lastY;
						xvals[1] = (int) lastX+(lineWidth * threeDXOffset);
						yvals[1] = (int) lastY-(lineWidth * threeDYOffset);
						xvals[2] = (int) thisX+(lineWidth * threeDXOffset);
						yvals[2] = (int) thisY-(lineWidth * threeDYOffset);
						xvals[3] = (int) thisX;
						yvals[3] = (int) thisY;
						g.fillPolygon( xvals, yvals, 4);
						g.setColor( currentColor );
						g.drawPolygon( xvals, yvals, 4);
					} else {
						g.setColor( currentColor );
						g.drawLine((int) lastX, (int) lastY, (int) thisX, (int) thisY);
					}
				}

				// The hit outline fills the arrays forward in the first half and backward in the
				// second: with 3 values, the points go to indices 0, 1, 2 and their partners to 5,
				// 4, 3.
				if ( threeD ) {
					xhpoly[j] = (int)thisX;
					xhpoly[(numValues * 2) - j - 1] = (int)thisX + (lineWidth * threeDXOffset);
					yhpoly[j] = (int)thisY;
					yhpoly[(numValues * 2) - j - 1] = (int)thisY - (lineWidth * threeDYOffset);
				} else {
					xhpoly[j] = (int)thisX;
					xhpoly[(numValues * 2) - j - 1] = (int)thisX;
					// In 2D the partners sit 4 pixels below and above the line, giving an 8 pixel
					// band around it.
					yhpoly[j] = (int)thisY+4;
					yhpoly[(numValues * 2) - j - 1] = (int)thisY-4;
				}

				firstVal = false;
				lastX = thisX;
				lastY = thisY;
			}
			// The extra slot copies the first point, but the Polygon built below uses only
			// numValues * 2 points.
			xhpoly[xhpoly.length-1] = xhpoly[0];
			yhpoly[yhpoly.length-1] = yhpoly[0];

			if (!printing) {
				// A failure building one set's help area is printed, and the remaining sets are
				// still drawn.
				try {
					addBalloonHelpArea( new BalloonHelp( currentSet,
							new Polygon( xhpoly, yhpoly, numValues * 2 ),
							new Dimension( w, h )) );
				} catch ( Exception e ) {
					System.err.println("Got exception creating ballon help area: " + e);
				}
			}

		}

	}



}
