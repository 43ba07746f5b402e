package com.pelnovia.awt.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;

/** 
 * Graph component that renders a bar graph, either flat or with a
 * three dimensional effect, and registers balloon help areas for each
 * data set when drawing for display.
 */
public class JBarGraph extends JGraph {
	
	  /**
	   * These margins and offsets are recomputed at the start of every drawGraph call, so these
	   * initial values only hold until the first draw.
	   */
	  protected int leftMargin   = 80;
	  protected int rightMargin  = 10;
	  protected int topMargin    = 10;
	  protected int bottomMargin = 30;
	  protected int graphDepth = 100;

	  protected int threeDXOffset = 3;
	  protected int threeDYOffset = 2;

	  /**
	   * Create a graph with the given data model
	   * @param model  a data model for the graph
	   */
	  public JBarGraph(BarGraphModel model) {
	    super(model);
	  }

	  /**
	   * Set a new graph model
	   * @param model  the new graph model
	   */
	  public void setModel(BarGraphModel model) {
	    super.setNewModel(model);
	  }

	  /**
	   * Draw the graph onto the given graphics.
	   * @param g  the graphics to render the image onto.
	   * @param width  the width of the graphics to render onto.
	   * @param height the height of the graphics to render onto.
	   * @param printing a flag indicating whether the drawing is taking place for
	   *        printing or for display.  This is used to determine whether any
	   *        balloon help areas should be added to the graph
	   */
	  public synchronized void drawGraph(final Graphics g, final int width, final int height, final boolean printing) {
		    // The method is synchronized because it rewrites the margin and depth fields while
		    // drawing, and two overlapping draws would corrupt each other's layout. A null
		    // Graphics draws nothing.
		    if(g == null)
		      return;

		    // The background is cleared before any early return, so an empty or undersized graph
		    // still shows as a blank white area.
		    g.setColor(Color.white);
		    g.fillRect(0, 0, width, height);

		    // if we have no data, or potentially incorrect data then quit
		    if (model == null)
		      return; // uh oh -- we have no data!

		    BarGraphModel bmodel = (BarGraphModel)model;
		    int numSets = bmodel.getDataSetCount();
		    int numIntervals = bmodel.getIntervalCount();
		    if(numSets <= 0 || numIntervals <= 0)
		      return; // no data! We are done here!

		    FontMetrics fm = g.getFontMetrics();
		    int j, strWidth, top, blockWidth = 0, lineWidth;
		    int lastTickEnding = -1;
		    int dataSetNumber = 0;
		    int interval = 0;
		    int maxStrWidth = 0;
		    int xOffset = 0, yOffset = 0;
		    String tempString = null;

		    boolean threeD = bmodel.isThreeD();
		    if(threeD) {
		      // this is the depth of the 3D effect in units
		      graphDepth = Math.min(45, 9 * numSets); 
		      xOffset = (int)((float)numSets / graphDepth) * 3;
		      yOffset = (int)((float)numSets / graphDepth) * 2;
		      // Each data set gets a slab lineWidth units deep. For example, 3 sets give
		      // graphDepth 27 and lineWidth 9, so each slab steps 27 px right and 18 px up.
		      blockWidth = graphDepth / numSets;
		      lineWidth = blockWidth;
		      // get the x and y movement based on graphDepth
		      threeDXOffset = 3;
		      threeDYOffset = 2;
		    } else {
		        // a flat graph has no depth
		        graphDepth    = 1;
		        blockWidth = 1;
		        lineWidth     = 1;
		        threeDXOffset = 0;
		        threeDYOffset = 0;
		    }

		    // compute the margins around the plotting area
		    leftMargin = 40;
		    // This reserves room for the 3D projection. With 3 sets, rightMargin is 27*3+10=91 and
		    // topMargin is 27*2+10=64. A flat graph gets 20 and 40.
		    rightMargin = (graphDepth * threeDXOffset) + 10;
		    rightMargin = Math.max(rightMargin, 20);
		    bottomMargin = 20;
		    topMargin = (graphDepth * threeDYOffset) + 10;
		    topMargin = Math.max(topMargin, 40);

		    // This stops before any layout math when the plot area would be zero or negative,
		    // which keeps mulY and coefX meaningful.
		    if(height - bottomMargin <= topMargin || width - rightMargin <= leftMargin)
		      return;  // this is a small graph -- repaint will kick in later

		    // need to get the maximum number before we can draw the y axis
		    bmodel.getMaxValue();

		    // This draws the y axis and the labels for items
		    double labelY[] = bmodel.getTickValues(fm.getMaxAscent() + fm.getMaxDescent() + 3, height - bottomMargin - topMargin);

		    // widen the left margin so the first and last labels fit without overlapping
		    leftMargin = Math.max(fm.stringWidth(bmodel.getLabelForValue(labelY[labelY.length-1])) + 3, Math.max(fm.stringWidth(bmodel.getLabelForValue(labelY[0])) + 3, leftMargin));

		    // extract these for faster access
		    double endY   = labelY[labelY.length - 1];
		    double startY = labelY[0];
		    double rangeY = endY - startY;
		    // mulY is pixels per value unit. It depends on the tick list spanning a nonzero range.
		    double mulY   = (double)(height - bottomMargin - topMargin) / rangeY;

		    if(!printing) {
		      // Help areas are rebuilt from scratch on each display draw. A print pass leaves the
		      // on-screen areas as they were.
		      removeAllBalloonHelpItems();
		    }

		    maxStrWidth = 0;

		    // paint the y axis titles
		    for(j = 0; j < labelY.length; j++) {
		      tempString = bmodel.getLabelForValue(labelY[j]);

		      strWidth = fm.stringWidth(tempString);
		      // Ticks are spaced evenly in pixels, not by value. This needs at least two tick
		      // values, or the integer division fails.
		      top = (height - bottomMargin) - ((height - bottomMargin - topMargin) * j / (labelY.length - 1));
		      g.setColor(Color.black);
		      g.drawString(tempString, leftMargin - strWidth, top);
		      // draw in ticks...
		      g.setColor(Color.lightGray);
		      g.drawLine(2, top, leftMargin, top);

		      // In flat mode graphDepth*threeDXOffset is 0, so these diagonal and rear lines
		      // collapse onto the front ones.
		      g.drawLine(leftMargin, top, leftMargin + (graphDepth * threeDXOffset), top - (graphDepth * threeDYOffset));                       //left ticks
		      g.drawLine(leftMargin + (threeDXOffset * graphDepth), top - (threeDYOffset * graphDepth), width - rightMargin + (threeDXOffset * graphDepth), top - (threeDYOffset * graphDepth));   //rear axis (diag)
		    }

		    lastTickEnding = -1;

		    // Interval width is fixed here, before the 3D margin shifts below, so every slab uses
		    // the same bar width.
		    double coefX = (double)(width - (rightMargin + leftMargin)) / numIntervals;
		    for(interval = 0; interval < numIntervals; interval++) {
		      j = (int)(Math.round(((coefX * interval) + leftMargin)));
		    }

		    // Unlabelled intervals still get grid lines, but only when each interval is at least 3
		    // px wide.
		    boolean renderPartialTicks = ((float)(width - (rightMargin + leftMargin)) / numIntervals >= 3);
		    lastTickEnding = -1;
		    int strHeight = fm.getMaxDescent() + fm.getMaxAscent();
		    for(interval = 0; interval < numIntervals; interval++) {
		      tempString = bmodel.getIntervalLabel(interval);
		      strHeight = fm.getMaxDescent() + fm.getMaxAscent();

		      j = (int)(Math.round(((coefX * interval) + leftMargin)));

		      // only label an interval if it doesn't overlap the previous label
		      if(j > lastTickEnding) {
		        g.setColor(Color.black);
		        g.drawString(tempString, j + 2, height - bottomMargin + strHeight);

		        g.setColor(Color.lightGray);
		        g.drawLine(j, height - bottomMargin, j, height - bottomMargin + strHeight + 2);
		        lastTickEnding = j + fm.stringWidth(tempString) + 4;

		        g.drawLine(j, height - bottomMargin, j + (graphDepth * threeDXOffset), height - bottomMargin - (graphDepth * threeDYOffset));
		        g.drawLine(j + (graphDepth * threeDXOffset), height - bottomMargin - (graphDepth * threeDYOffset), j + (graphDepth * threeDXOffset), topMargin - (graphDepth * threeDYOffset));
		      } else  if (renderPartialTicks) {
		        g.setColor(Color.lightGray);
		        g.drawLine(j, height - bottomMargin, j + (graphDepth * threeDXOffset), height - bottomMargin - (graphDepth * threeDYOffset));
		        g.drawLine(j + (graphDepth * threeDXOffset), height - bottomMargin - (graphDepth * threeDYOffset), j + (graphDepth * threeDXOffset), topMargin - (graphDepth * threeDYOffset));
		      }
		    }

		    g.setColor(Color.black);
		    g.drawLine(leftMargin, topMargin,    leftMargin, height - bottomMargin);
		    g.drawLine(leftMargin, height - bottomMargin, width - rightMargin, height - bottomMargin);

		    if(threeD) {
		      g.drawLine(leftMargin, topMargin, leftMargin + (threeDXOffset * graphDepth), topMargin - (threeDYOffset * graphDepth));
		      g.drawLine(leftMargin + (threeDXOffset * graphDepth), topMargin - (threeDYOffset * graphDepth), width - rightMargin + (threeDXOffset * graphDepth), topMargin - (threeDYOffset * graphDepth));
		      g.drawLine(leftMargin, height - bottomMargin, leftMargin + (threeDXOffset * graphDepth), height - bottomMargin - (threeDYOffset * graphDepth));
		      g.drawLine(leftMargin + (threeDXOffset * graphDepth), topMargin - (threeDYOffset * graphDepth), leftMargin + (threeDXOffset * graphDepth), height - bottomMargin - (threeDYOffset * graphDepth));
		      g.drawLine(leftMargin + (threeDXOffset * graphDepth), height - bottomMargin - (threeDYOffset * graphDepth), width - rightMargin + (threeDXOffset * graphDepth), height - bottomMargin - (threeDYOffset * graphDepth));
		      g.drawLine(width - rightMargin + (threeDXOffset * graphDepth), topMargin - (threeDYOffset * graphDepth), width - rightMargin + (threeDXOffset * graphDepth), height - bottomMargin - (threeDYOffset * graphDepth));
		      g.drawLine(width - rightMargin + (threeDXOffset * graphDepth), height - bottomMargin - (threeDYOffset * graphDepth), width - rightMargin, height - bottomMargin);
		    }

		    // Now, lets adjust the coordinates to actually show the bars
		    // on the desired x and y locations.
		    if(threeD) {
		      // This moves the origin to the back wall. The loop below steps it forward one slab
		      // per data set, so earlier sets are painted at the rear and later sets paint over
		      // them. With 3 sets the left margin goes from +81 to +54, then +27, then 0, which is
		      // the front face.
		      rightMargin -= (graphDepth * threeDXOffset);
		      leftMargin  += (graphDepth * threeDXOffset);
		      topMargin   -= (graphDepth * threeDYOffset);
		      bottomMargin += (graphDepth * threeDYOffset);
		    }

		    Color[] colors = new Color[numSets];
		    Color[] darkColors = new Color[numSets];
		    Color[] lightColors = new Color[numSets];

		    Color c = null;
		    for(j = 0; j < numSets; j++) {
		      c = bmodel.getDataSet(j).getColor();
		      colors[j] = c;
		      // The shades are offset by 50 per channel, clamped to 0..255.
		      darkColors[j] = new Color(Math.max(c.getRed() - 50, 0), Math.max(c.getGreen() - 50, 0), Math.max(c.getBlue() - 50, 0));
		      lightColors[j] = new Color(Math.min(c.getRed() + 50, 255), Math.min(c.getGreen() + 50, 255), Math.min(c.getBlue() + 50, 255));
		    }

		    for(dataSetNumber = 0; dataSetNumber < numSets; dataSetNumber++) {

		      rightMargin += lineWidth * threeDXOffset;
		      leftMargin  -= lineWidth * threeDXOffset;
		      bottomMargin -= lineWidth * threeDYOffset;
		      topMargin   += lineWidth * threeDYOffset;

		      g.setColor(colors[dataSetNumber]);
		      // The help outline takes four points per interval, tracing every bar of the set as
		      // one connected polygon.
		      final int[] xhpoly = new int[numIntervals * 4];
		      final int[] yhpoly = new int[numIntervals * 4];
		      final int[] xpoly = new int[4];
		      final int[] ypoly = new int[4];
		      double y = 0.0;
		      double previousY = 0.0;
		      int diffLeft = 60;

		      for(interval = 0; interval < numIntervals; interval++) {

		        // These axes are redrawn at this slab's depth before its bars, so the bars cover
		        // them.
		        if(interval == 0) {
		          g.setColor(Color.black);
		          g.drawLine(leftMargin, topMargin,    leftMargin, height - bottomMargin);
		          g.drawLine(leftMargin, height - bottomMargin, width - rightMargin, height - bottomMargin);
		        }

		        int l = (int)Math.round((coefX * interval) + leftMargin);
		        int w = (int)Math.round(Math.floor(coefX));

		        y = bmodel.getDataSetValue(dataSetNumber, interval);
		        // NaN marks a missing value. Nothing is painted for it, but it still adds a
		        // zero-height segment at the zero line to the help polygon.
		        boolean intervalExists = !Double.isNaN(y);
		        if(!intervalExists)
		          y = 0.0;
		        // t is the pixel row of the value and t+h is the pixel row of zero. Bars therefore
		        // grow from the zero line, and a negative value gives a negative h that extends
		        // below it.
		        int t = (int)Math.round(height - bottomMargin - (y - startY) * mulY);
		        int h = (int)Math.round((y) * mulY);

		        if(threeD) {
		          // bottom face
		          xpoly[0] = l;
		          xpoly[1] = l + (lineWidth * threeDXOffset);
		          xpoly[2] = xpoly[1] + w;
		          xpoly[3] = xpoly[0] + w;
		          ypoly[0] = t + h;
		          ypoly[1] = (t - (lineWidth * threeDYOffset)) + h;
		          ypoly[2] = ypoly[1];
		          ypoly[3] = ypoly[0];
		          if(intervalExists) {
		            g.setColor(lightColors[dataSetNumber]);
		            g.fillPolygon(xpoly, ypoly, 4);
		            g.setColor(darkColors[dataSetNumber]);
		            g.drawPolygon(xpoly, ypoly, 4);
		          }

		          // left side face
		          xpoly[0] = l;
		          xpoly[1] = l + (lineWidth * threeDXOffset);
		          xpoly[2] = xpoly[1];
		          xpoly[3] = xpoly[0];
		          ypoly[0] = t;
		          ypoly[1] = (t - (lineWidth * threeDYOffset));
		          ypoly[2] = ypoly[1] + h;
		          ypoly[3] = ypoly[0] + h;
		          if(intervalExists) {
		            g.setColor(darkColors[dataSetNumber]);
		            g.fillPolygon(xpoly, ypoly, 4);
		            g.setColor(darkColors[dataSetNumber]);
		            g.drawPolygon(xpoly, ypoly, 4);
		          }

		          // top face
		          xpoly[0] = l;
		          xpoly[1] = l + (lineWidth * threeDXOffset);
		          xpoly[2] = xpoly[1] + w;
		          xpoly[3] = xpoly[0] + w;
		          ypoly[0] = t;
		          ypoly[1] = (t - (lineWidth * threeDYOffset));
		          ypoly[2] = ypoly[1];
		          ypoly[3] = ypoly[0];
		          if(intervalExists) {
		            g.setColor(lightColors[dataSetNumber]);
		            g.fillPolygon(xpoly, ypoly, 4);
		            g.setColor(darkColors[dataSetNumber]);
		            g.drawPolygon(xpoly, ypoly, 4);
		          }

		          // right side face
		          xpoly[0] = l + w;
		          xpoly[1] = l + w + (lineWidth * threeDXOffset);
		          xpoly[2] = xpoly[1];
		          xpoly[3] = xpoly[0];
		          ypoly[0] = t;
		          ypoly[1] = (t - (lineWidth * threeDYOffset));
		          ypoly[2] = ypoly[1] + h;
		          ypoly[3] = ypoly[0] + h;
		          if(intervalExists) {
		            g.setColor(darkColors[dataSetNumber]);
		            g.fillPolygon(xpoly, ypoly, 4);
		            g.setColor(darkColors[dataSetNumber]);
		            g.drawPolygon(xpoly, ypoly, 4);
		          }
		        } else {
		          // flat bars of each data set sit side by side within the interval
		          w = w / numSets;
		          l += (w * dataSetNumber);
		        }

		        // draw the front of the bar
		        int tempW = Math.max(1, w);
		        if(intervalExists) {
		          g.setColor(colors[dataSetNumber]);
		          // Exactly one of these two calls has a negative height and paints nothing. This
		          // covers both positive and negative bars.
		          g.fillRect(l, t, tempW, h);
		          g.fillRect(l, t+h, tempW, -h);
		          // Bars 3 px wide or less are not outlined, because the outline would hide the
		          // fill colour.
		          if(w > 3) {
		            // outline the bar
		            g.setColor(darkColors[dataSetNumber]);
		            if(h >= 0)
		              g.drawRect(l, t, tempW, h);
		            else
		              g.drawRect(l, t+h, tempW, -h);
		          }
		        }

		        // The outline uses w, not tempW, so it matches the bar's computed width.
		        xhpoly[interval * 4] = l;
		        xhpoly[interval * 4 + 1] = l;
		        xhpoly[interval * 4 + 2] = l + w;
		        xhpoly[interval * 4 + 3] = l + w;
		        yhpoly[interval * 4] = t + h;
		        yhpoly[interval * 4 + 1] = t;
		        yhpoly[interval * 4 + 2] = t;
		        yhpoly[interval * 4 + 3] = t + h;
		      } //for(interval = 0; interval < numIntervals; interval++)


		      // add balloon help for the area covered by the bars of this particular dataset.
		      if(!printing) {
		        // A failure here is only logged. Drawing continues and the remaining sets still
		        // get their help areas.
		        try {
		          addBalloonHelpArea(new BalloonHelp(bmodel.getDataSet(dataSetNumber), new Polygon(xhpoly, yhpoly, xhpoly.length), new Dimension(width, height)));
		        } catch(Exception e) {
		          System.err.println("Got exception creating ballon help area: " + e);
		        }
		      }
		    } // for(dataSetNumber = 0; dataSetNumber < numSets; dataSetNumber++)



		  } // JBarGraph.drawGraph()
}
