package com.pelnovia.awt.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * This class provides a swing UI component that can be used to show a key to
 * the contents of a graph.
 */

public class KeyPanel extends JComponent
{
	protected Vector dataSets;
	protected Image graphImage = null;
	protected Dimension graphSize = null;
	protected Graphics bufferG = null;

	public KeyPanel() {
		this.setBackground( Color.white );
		graphSize = new Dimension( 0, 0 );
		setOpaque( true );
		dataSets = new Vector();
		repaint();
	}

	public void setBounds( int x, int y, int w, int h ) {
		super.setBounds(x,y,w,h);
		// Resizing re-renders the key at the new size.
		graphSize = getSize();
		renderKey();
	}

	public void addDataSet( GraphDataSet dataSet )
	{
		this.dataSets.addElement( dataSet );
		renderKey();
	}

	public void setDataSets(GraphModel model) {
		this.dataSets.removeAllElements();
		for (int i=0; i<model.getDataSetCount(); i++) {
			this.dataSets.addElement(model.getDataSet(i));
		}
		renderKey();
	}


	/**
	* renders the key to a newly created off-screen image, if the panel has a
	* non-empty size.
	*/
	public final synchronized void renderKey()
	{
		if ( (graphSize.width > 0) && (graphSize.height > 0)) {
			graphImage = createImage( graphSize.width, graphSize.height );
			// createImage returns null while the component is not displayable, and then nothing is
			// drawn.
			if (graphImage==null) return;
			bufferG = graphImage.getGraphics();
			drawKey( bufferG, graphSize.width, graphSize.height, true );
		}

	}

	private Font origFont = null;

	/**
	 * the routine to draw the key.  It's a recursive method so that it can look for a
	 * font size that fits the panel.
	 *
	 * @param showDetail should show details (if available)
	 */
	public void drawKey( Graphics g, int w, int h, boolean showDetail  )
	{
		g.setColor( this.getBackground() );
		g.fillRect( 0, 0, w, h );

		Font f = getFont();
		// The font seen at the start of a draw is kept, so the font can be restored after the recursive shrinking.
		if (origFont==null)
			origFont=f;
		g.setFont( f );
		FontMetrics fm = g.getFontMetrics();
		int maxWidth = 0;
		int currentX = 5, currentY = fm.getMaxAscent() + fm.getMaxDescent() + 1;

		int lineHeight = fm.getMaxAscent() + fm.getMaxDescent() + 1;
		currentY = lineHeight;

		for ( Enumeration keys = dataSets.elements(); keys.hasMoreElements(); )
		{
			GraphDataSet item = (GraphDataSet)keys.nextElement();

			String[] text;
			if (showDetail) {
				String[] details = item.getDetails();
				text = new String[1 + (details==null ? 0 : details.length)];
				text[0] = item.getName();
				if (details!=null) System.arraycopy(details, 0, text, 1, details.length);
			} else {
				text = new String[] { item.getName() };
			}

			// display item
			int startIndex = -1;
			int textOffset = lineHeight + 2;

			for (int i=0; i<text.length; i++ ) {
				g.setColor( item.getColor() );
				g.fillRect( currentX, currentY - lineHeight + 2, lineHeight, lineHeight );

				if ( startIndex < 0 )
					 g.setColor( Color.black );
				else
					 g.setColor( Color.darkGray );
				int indent = i==0 ? textOffset : textOffset + 5;
				g.drawString( text[i], currentX + indent, currentY );
				maxWidth = Math.max( maxWidth, indent + fm.stringWidth(text[i]) );

				currentY += lineHeight;

				// When a column fills up, the next one starts to the right of the widest entry so
				// far.
				if ( currentY > h - lineHeight ) {
					currentX += maxWidth + 5;
					currentY = lineHeight;

					 // -- if the next column won't fit, redraw without details or with a smaller font
					if ( (currentX + maxWidth > w) && ((f.getSize()>4) || showDetail) ) {
						if (showDetail) {
							setFont(origFont);
							drawKey(g, w, h, false);
						} else {
							setFont(new Font(f.getName(), f.getStyle(), f.getSize()-1));
							drawKey(g, w, h, showDetail);
						}
						return;
					}
					maxWidth = 0;

				}

			}
			currentY += 3;
		}
		// The panel font is restored after each draw, so shrinking starts over on every render.
		setFont(origFont);
		origFont = null;
		repaint();
	}

	public void removeAllKeyItems() {
		dataSets.removeAllElements();
		renderKey();
	}

 	public void paint( Graphics g ) { update( g ); }
 	public synchronized void update( Graphics g )
 	{
		// The key is rendered lazily on the first paint if no image exists yet.
		if (graphImage==null)
			renderKey();
 		if ( graphImage != null )
			g.drawImage( graphImage, 0, 0, null );
 	}

}
