/*
 * Provides a Swing component that shows a graph drawn by a subclass, through off-screen images,
 * and overlays balloon help under the mouse. setBounds records the new size and calls renderGraph.
 * renderGraph has drawGraph paint into graphImage and copies that into bufferImage. update paints
 * graphImage directly, or, while the mouse is inside, redraws bufferImage from graphImage plus the
 * first balloon area containing the pointer. Data sets are kept in a Vector with their colors, and
 * the mouse handlers only record the pointer and request a repaint.
 */
package com.pelnovia.awt.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;

public abstract class GraphPanel extends JComponent implements MouseMotionListener, MouseListener {        
    /**
     * Areas are inserted at index 0, so the most recently added area is checked first when they
     * overlap.
     */
    private Vector balloonHelpItems = new Vector();
    /**
     * Holds DataSetInfo entries that pair each data set with the color it was added with.
     */
    private Vector dataSets = new Vector();
    
    /**
     * Scratch copy of graphImage that balloon help is drawn onto, which keeps graphImage itself
     * unmarked.
     */
    private Image bufferImage = null;
    protected Image graphImage = null;
    protected Dimension graphSize = null;
    protected Graphics bufferG;
    
    // balloon help objects
    private Point mousePosition = null;
    
    // preferences
    private boolean balloonHelpEnabled = true;
    
    protected boolean threeD = true;
    private boolean dirty = true;

    
    
    /////////////////////////////////////////////////////////////////////////
    // constructors
    /////////////////////////////////////////////////////////////////////////

    public GraphPanel() {
        setBackground(Color.white);

        // A zero size makes renderGraph return at once until setBounds supplies a real size.
        graphSize = new Dimension(0,0);
        
        addMouseListener(this);
        addMouseMotionListener(this);
        
        repaint();
    }
    
    
    public boolean isThreeD() {
        return threeD;
    }
    
    
    public void setThreeD(boolean val) {
        threeD = val;
        // Re-renders only once a first render has produced bufferImage; otherwise the next paint
        // renders anyway.
        if(bufferImage != null) {
            renderGraph();
        }
    }
    
    
    public void setBalloonHelpEnabled(boolean value) {
        balloonHelpEnabled = value;
        if(bufferImage != null) {
            renderGraph();
        }
    }
    
    
    public synchronized void addDataSetGraph(DataSet dataSet, Color color) {
        dataSet.sortAscending();
        dataSets.addElement(new DataSetInfo(dataSet, color));
    }
    
    
    public synchronized void removeAllDataSets() {
        dataSets.removeAllElements();
        // Balloon areas are cleared along with the data sets. No re-render happens here, so the
        // old image remains until renderGraph runs.
        removeAllBalloonHelpItems();
    }
    

    public int getNumDataSets() {
        return dataSets.size();
    }
    

    public DataSet getDataSet(int i) {
        return ((DataSetInfo)dataSets.elementAt(i)).dataSet;
    }
    
    
    public Color getColor(int i) {
        return ((DataSetInfo)dataSets.elementAt(i)).color;
    }
    
    
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x,y,w,h);
        // graphSize must be updated before rendering, since renderGraph sizes its images from it.
        graphSize = getSize();
        renderGraph();
    }
    
    
    public final synchronized void renderGraph() {
        // A zero or negative dimension cannot back an image, so rendering is skipped.
        if(graphSize.width <= 0 || graphSize.height <= 0) {
            return;
        }
        
        graphImage = createImage(graphSize.width, graphSize.height);
        // Component.createImage returns null while the component is not displayable, so rendering
        // waits for a later call.
        if(graphImage == null) {    // component not displayable yet
            return;
        }
        // bufferG and the Graphics passed to drawGraph are separate Graphics objects on the same
        // graphImage.
        bufferG = graphImage.getGraphics();
        drawGraph(graphImage.getGraphics(), graphSize.width, graphSize.height, false);
        // bufferImage matches graphImage in size and starts as a plain copy of it.
        bufferImage = createImage(graphImage.getWidth(null), graphImage.getHeight(null));
        bufferImage.getGraphics().drawImage(graphImage, 0, 0, null);
        
        repaint();
    }
    

	public abstract void drawGraph(Graphics g, int w, int h, boolean c);
    
    
    protected void addBalloonHelpArea(BalloonHelp balloonItem) {
        balloonHelpItems.insertElementAt(balloonItem,0);
    }
    
    
    protected void removeAllBalloonHelpItems() {
        balloonHelpItems.removeAllElements();
    }    
    
    /////////////////////////////////////////////////////////////////////////
    // MouseListener Methods, used for balloon help to see were you are
    /////////////////////////////////////////////////////////////////////////

    public void mouseClicked(MouseEvent e) { }
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    
    public void mouseMoved(MouseEvent e) {
        if(!balloonHelpEnabled) {
            return;  // never mind handling mouse moves
        }

        // Only the pointer position is stored here; update decides which balloon, if any, to draw.
        mousePosition = e.getPoint();
        repaint();
    }
    
    public void mouseDragged(MouseEvent e) {
        if(!balloonHelpEnabled) {
            return;  // never mind handling mouse moves
        }

        mousePosition = e.getPoint();
        repaint();
    }
    
    
    public void mouseEntered(MouseEvent e) {
        if(!balloonHelpEnabled) {
            return;  // never mind handling mouse moves
        }
        mousePosition = e.getPoint();
        repaint();
    }
    
    
    public void mouseExited(MouseEvent e) {
        if(!balloonHelpEnabled) {
            return;
        }
        // Clearing the position makes update paint the plain graphImage without balloon help.
        mousePosition = null;
        repaint();
    }

    
    /////////////////////////////////////////////////////////////////////////
    // paint and update methods
    /////////////////////////////////////////////////////////////////////////

    public void paint(Graphics g) {
        // Routing paint through update gives both paths the same buffered drawing.
        update(g);
    }

    
    public void update(Graphics g) {
        // Renders lazily on first paint; if the image still cannot be created, nothing is drawn.
        if(graphImage == null) {
            renderGraph();
            if(graphImage == null) {
                return;
            }
        }
        if(bufferImage == null) {
            renderGraph();
            if(bufferImage == null) {
                return;
            }
        }
        
        // if the mouse is inside this window draw balloon help
        if(mousePosition != null) {
            Graphics bufferGraphics = bufferImage.getGraphics();
            // Restores the clean graph before drawing, so the previous balloon is erased.
            bufferGraphics.drawImage(graphImage, 0, 0, null);
            
            // draw the balloon help
            if(balloonHelpEnabled) {
                BalloonHelp bhelp;
                Enumeration en = balloonHelpItems.elements();
                while(en.hasMoreElements()) {
                    bhelp = (BalloonHelp)en.nextElement();
                    if(bhelp.isMouseInside(mousePosition)) {
                        bhelp.handleMouseInside(bufferGraphics, mousePosition.x, mousePosition.y);
                        // Stops after the first matching area, so at most one balloon shows at a
                        // time.
                        break;
                    }
                }
            }
            g.drawImage(bufferImage, 0, 0, null);
        }
        else {
            g.drawImage(graphImage,0,0,null);
        }
    }

    
    /////////////////////////////////////////////////////////////////////////
    // preferred size
    /////////////////////////////////////////////////////////////////////////
    
    public Dimension getPreferredSize() {
        // Always reports 300 by 300 pixels, whatever data sets are present.
        return new Dimension(300,300);
    }
    
}
