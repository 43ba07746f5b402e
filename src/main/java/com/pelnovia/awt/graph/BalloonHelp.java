package com.pelnovia.awt.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * <b>BalloonHelp</b>
 * <br>Represents Help information to be displayed 
 * inside a rounded balloon on a Component when the mouse is inside a target area. 
 * The text consists of the data set name followed by its detail lines.<br>
 */
public class BalloonHelp {

	public static final int		SQUARED				= 0, ROUNDED = 1;
	String[]		helpText			= { "No Info" };
	Color			dataSetColor		= Color.black;
	Color			bgColor				= Color.yellow;
	Color			fgColor				= Color.black;
	boolean			shadow				= false;
	Polygon		targetArea			= null;
	Dimension		canvasSize		= null;

	
/**
 * Corners go top-left, top-right, bottom-right, bottom-left. For example, Rectangle(2,3,4,5) gives
 * (2,3), (6,3), (6,8), (2,8).
 */
private static Polygon rectangleToPolygon(Rectangle rect) {
    int[] xpoints = new int[4];
    int[] ypoints = new int[4];
 
    xpoints[0] = rect.x;
    ypoints[0] = rect.y;
    xpoints[1] = rect.x + rect.width;
    ypoints[1] = rect.y;
    xpoints[2] = rect.x + rect.width;
    ypoints[2] = rect.y + rect.height;
    xpoints[3] = rect.x;
    ypoints[3] = rect.y + rect.height;
 
    return new Polygon(xpoints, ypoints, 4);
}

	public BalloonHelp(GraphDataSet dataSet, boolean showShadow, Polygon myArea, Dimension cSize) {
		dataSetColor = dataSet.getColor();
		targetArea = myArea;
		canvasSize = cSize;
		shadow = showShadow;
		String[] details = dataSet.getDetails();
		// One slot holds the data set name and one slot holds each detail line. Null details give
		// a balloon showing only the name.
		helpText = new String[details==null?1:(1+details.length)];
		helpText[0] = dataSet.getName();
		if (details!=null)
			System.arraycopy(details,0,helpText,1,details.length);
	}

	/**
	 * Constructs a BalloonHelp object to be drawn when the user moves the mouse inside the 
	 * polygon.
	 * @param dataSet - the data set whose name and details are displayed
	 * @param myArea - the polygon on which to display the help info
	 * @param cSize - the size of the Canvas on which to draw the help info
	 */
	public BalloonHelp(GraphDataSet dataSet, Polygon myArea, Dimension cSize) {
		// This overload always draws a shadow.
		this(dataSet, true, myArea, cSize);
	}

	/**
	 * A convenience constructor that allows you to specify the target area to be drawn on 
	 * as a Rectangle rather than a Polygon.
	 * @param dataSet - the data set whose name and details are displayed
	 * @param myArea - the rectangle on which to display the help info
	 * @param cSize - the size of the Canvas on which to draw the help info
	 */
	public BalloonHelp(GraphDataSet dataSet, Rectangle myArea, Dimension cSize) {
		this(dataSet, true, myArea, cSize);
	}

	/**
	 * A convenience constructor that allows you to specify the target area to be drawn on 
	 * as a Rectangle rather than a Polygon.
	 * @param dataSet - the data set whose name and details are displayed
	 * @param showShadow - true to draw a shadow
	 * @param myArea - the rectangle on which to display the help info
	 * @param cSize - the size of the Canvas on which to draw the help info
	 */
	public BalloonHelp(GraphDataSet dataSet, boolean showShadow, Rectangle myArea, Dimension cSize) {
		this(dataSet, showShadow, rectangleToPolygon(myArea), cSize);
	}


	/**
	 * Width is the widest line, with a floor of 10, plus 10 for 5 px padding on each side. Each
	 * line takes ascent + descent + 5. For example, 3 lines with ascent 12 and descent 3 give a
	 * height of 60.
	 */
	public Dimension getBallonSize(Graphics g) {
		int bWidth = 10;
		FontMetrics fm = g.getFontMetrics();
		for (int i=0;i<helpText.length;i++) 
    		bWidth = Math.max(fm.stringWidth(helpText[i]), bWidth);
		return new Dimension(bWidth+10, (fm.getMaxAscent()+fm.getMaxDescent()  + 5)*helpText.length);
	}
	
	/**
	 * Method isMouseInside - returns true if the suspected mouse location is within the
	 * bounds of the target Polygon of the BalloonHelp object.
	 * @param p - the suspected mouse location
	 * @return - true if the mouse seems to be inside the Polygon
	 */
	public boolean isMouseInside(Point p) {
		return isMouseInside(p.x, p.y);
	}
	public boolean isMouseInside(int x, int y) {
		if (targetArea!=null)
			return targetArea.contains(x, y);
		return false;
	}


	/**
	 * Method handleMouseInside - an all-in-one convenience method
	 * to display help info. Tests for mouse
	 * inside, and if true, draws the help info, suitably offset from 
	 * the current mouse position. 
	 * @param g the Graphics object with which to draw the help info.
	 * @param x the x location of the suspected mouse position
	 * @param y the y location of the suspected mouse position
	 */
	public void handleMouseInside(Graphics g, int x, int y) {
		if (isMouseInside(x, y)) 
			drawBalloon(g, x, y);
	}

	/**
	 * Method drawBalloon - highlights the target area and draws the Help Info,
	 * kept inside the canvas bounds.
	 * @param g the Graphics area on which to draw
	 * @param x the x location of the suspected mouse position
	 * @param y the y location of the suspected mouse position
	 */
	public void drawBalloon(Graphics g, int x, int y) {
		// The balloon starts 10 px right of and below the pointer.
		int balloonX = x + 10;
		int balloonY = y + 10;
		// first an Xor'd Green target
		g.setColor(Color.green);
		// In XOR mode, drawing the same outline a second time restores the pixels beneath it.
		g.setXORMode(Color.gray);
		g.drawPolygon(targetArea);
		// Paint mode must be restored here, or the balloon fill would be XORed with the
		// background.
		g.setPaintMode();
		Dimension bsize = getBallonSize(g);
		// The balloon is pulled back so its right and bottom edges sit 1 px inside the canvas. For
		// example, canvas width 200, balloon width 80 and x 150 give 160 + 80 > 200, so balloonX
		// becomes 119. A balloon larger than the canvas ends up at a negative position.
		if (balloonX + bsize.width > canvasSize.width)
			balloonX = canvasSize.width - bsize.width - 1;
		if (balloonY + bsize.height > canvasSize.height)
			balloonY = canvasSize.height - bsize.height - 1;
		// The shadow is painted first, offset by 10 px, so the balloon covers all of it except a
		// lower-right strip. The shadow is not clamped to the canvas.
		if (shadow) {
			g.setColor(Color.black);
			g.fillRoundRect(balloonX + 10, balloonY + 10, bsize.width, bsize.height, 10, 10);
		}
		g.setColor(bgColor);
		g.fillRoundRect(balloonX, balloonY, bsize.width, bsize.height, 10, 10);
		g.setColor(Color.black);
		g.drawRoundRect(balloonX, balloonY, bsize.width, bsize.height, 10, 10);
		g.setColor(fgColor);
		// The height is split back into equal line slots, and each baseline sits 5 px above the
		// bottom of its slot. For example, height 60 with 3 lines gives baselines at +15, +35 and
		// +55.
		int lineSize = (int)(bsize.height / ((float)helpText.length));
		for (int i=0;i<helpText.length;i++) 
			g.drawString(helpText[i],balloonX + 5, balloonY + lineSize * i + lineSize - 5);
    }
}
