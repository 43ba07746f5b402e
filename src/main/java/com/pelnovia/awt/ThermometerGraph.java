package com.pelnovia.awt;

import com.pelnovia.apps.md.view.gui.MDColors;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.ItemSelectable;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.event.MouseInputAdapter;

/**
 * A visual object that displays thermometer-like segments.  This
 * display is capable of handling mouse events to figure out whic
 * segment is supposed to be selected.
 */
public class ThermometerGraph extends JComponent
  implements ItemSelectable
{
  private final static int PILL_HEIGHT = 18;
  
  private final static int SHADOW_DEPTH = 4;
  
  private final static int ZOOMER_HEIGHT = PILL_HEIGHT+9;

  public static Color[] colors = {
    new Color(0x3A63E4), new Color(0xFFDD1E), new Color(0x8120E0), new Color(0xFF8416),
    new Color(0x14A109), new Color(0xC60808), new Color(0x252525)
  };
    
  
  private static final Color topSheenColor = new Color(1f, 1f, 1f, 0.4f);
  private static final Color bottomSheenColor = new Color(0f, 0f, 0f, 0.03f);

  private static final Color translucentWhite = new Color(1f, 1f, 1f, 0.7f);
  private static final Color nonSelectedOverlay = new Color(0f, 0f, 0f, 0.5f);
  private static final Color zoomerBG = new Color(0f, 0f, 0f, 0.3f);

  private static final Color tick1c = new Color(0f, 0f, 0f, 0.3f);
  private static final Color tick2c = new Color(1f, 1f, 1f, 0.1f);
  
  private static final Color legendHighlightColor = new Color(0x97D1A3);
  
  private static final Color topShadowColor = new Color(0f, 0f, 0f, 0.0f); 
  private static final Color bottomShadowColor = new Color(0.2f, 0.2f, 0.2f, 0.6f); 
  private static Paint zoomPaint = new GradientPaint(0f, PILL_HEIGHT, new Color(0f, 0f, 0f, 1f),
                      0f, PILL_HEIGHT+27, new Color(0f, 0f, 0f, 0f));

  private BasicStroke shadowStroke = new BasicStroke(1f);
  
  private boolean curlyStyle = true;
  
  /** List of all my segments */
  private ArrayList segments = new ArrayList();
  
  private int selectedItem = -1;
  private int mouseItem = -1;
  
  private boolean showZoomerOnSelection = true;
  private boolean showZoomerLabel = true; 
  
  private ArrayList itemListeners = new ArrayList();

  
  public ThermometerGraph() {
    super();
    setOpaque(false);
    MouseInputAdapter mouser = new MouseInputAdapter() {
      public void mousePressed(MouseEvent evt) {
        int idx = itemUnderPoint(evt.getPoint());
        // Clicking the already selected segment toggles it off. A click outside every segment
        // passes -1, which also deselects.
        if (idx >= 0 && selectedItem == idx) {
          setSelectedIndex(-1);
        } else {
          setSelectedIndex(idx);
        }
        evt.consume();
      }
      
      public void mouseExited(MouseEvent evt) {
        setHighlightedIndex(-1);
      }
      
      public void mouseMoved(MouseEvent evt) {
        setHighlightedIndex(itemUnderPoint(evt.getPoint()));
      }
    };
    addMouseListener(mouser);
    addMouseMotionListener(mouser);
  }
  
  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);
    // Every resize redistributes segment widths to the new width.
    recalcSegments();
  }
  
  
  /** recalculate the x and w values of all the segments */
  private void recalcSegments() {
    synchronized(segments) {
      double totalPortions = 0d;
      int i;
      Segment seg;
      for (i = 0; i < segments.size(); i++) {
        seg = (Segment)segments.get(i);
        double portion = seg.portion();
        if (portion > 0) {
          totalPortions += portion;
        }
      }
      // With no positive portion the old x and width values stay as they were, so a graph of only
      // zero or negative portions keeps its previous layout.
      if (totalPortions <= 0d) {
        return;
      }
      // Segments start at 1 in the graph's own coordinates, which hit testing and painting use.
      int x = 1;
      int width = getWidth();
      for (i = 0; i < segments.size(); i++) {
        seg = (Segment)segments.get(i); 
        double portion = seg.portion();
        // Each width is the rounded share of width-1, e.g. portions 1 and 3 over width 101 give 25
        // and 75. Rounding can make the widths sum to one more or less than width-1.
        seg.width = portion > 0 ?  (int)Math.round((portion / totalPortions) * (width-1)) : 0;
        seg.x = x;
        x += seg.width;
      }
    }
  }
  
  /**
   * return the number of segments currently in this graph.
   */
  public int getNumSegments() {
    return segments.size();
  }
  
  /**
   * return the segment at the given index.  This method allows other
   * components to manage labels or tooltips
   */
  public Segment getSegment(int i) {
    return (Segment)segments.get(i);
  }
  
  /**
   * return the segment that is currently being moused over.  This
   * method allows other components to manage labels or tooltips
   */
  public Segment getMouseOverSegment() {
    if (mouseItem < 0) {
      return null;
    }
    // The index is checked again under the lock because segments may have shrunk, for example
    // through reset, after the unlocked check.
    synchronized(segments) {
      if (mouseItem < 0 || mouseItem >= segments.size()) {
        return null;
      }
      return (Segment)segments.get(mouseItem);
    }
  }
  
  /**
   * return the segment that is currently selected.  
   */
  public Segment getSelectedSegment() {
    if (selectedItem < 0) {
      return null;
    }
    synchronized(segments) {
      if (selectedItem < 0 || selectedItem >= segments.size()) {
        return null;
      }
      return (Segment)segments.get(selectedItem);
    }
  }
    
  /**
   * return a relative x from 0-1 indicating the center if the
   * selected segment.  It is the same calculation that is done
   * to figure out where the zoomer dialog's neck goes.
   */
  public float getSelectedSegmentCenter() {
    Segment seg = getSelectedSegment();
    if (seg == null) {
      return -1f;
    }
    // Returns -1 when nothing is selected. Otherwise this is a fraction of the width, e.g. x 51
    // and width 20 in a 201-wide graph gives 61/201 ≈ 0.30.
    return (seg.x + (((float)seg.width)/2f)) / ((float)getWidth());
  }
  
  
  /**
   * Add the given listener to be notified whenever the selected segment
   * changes.
   */
  public void addItemListener(ItemListener l) {
    itemListeners.add(l);
  }

  public void removeItemListener(ItemListener l) {
    itemListeners.remove(l);
  }
  
  public Object[] getSelectedObjects() {
    Object seg = getSelectedSegment();
    return seg == null ? new Object[0] : new Object[] {seg};
  }
  
  private void fireItemStateChanged() {
    Object seg = getSelectedSegment();
    ItemEvent evt = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
                         seg, seg == null ? ItemEvent.DESELECTED : ItemEvent.SELECTED);
    Iterator it = new ArrayList(itemListeners).iterator();
    ItemListener l;
    while (it.hasNext()) {
      // An exception thrown by one listener is printed, and the remaining listeners are still
      // notified.
      try {
        l = (ItemListener)it.next();
        l.itemStateChanged(evt);
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    }
  }
  
  
  /**
   * return the index of the panel at the given point.  If (x,y) is not
   * within a panel or not in the pill area, this will return -1.
   */
  private int itemUnderPoint(Point p) {
    int mouseX = p.x;
    int mouseY = p.y;
    // Only the pill band, rows 2 through PILL_HEIGHT, can select or highlight. Clicks in the
    // zoomer area below return -1 and so clear the selection.
    if (mouseY < 2 || mouseY > PILL_HEIGHT) {
      return -1;
    }
    synchronized(segments) {
      Segment seg;
      for (int i = 0; i < segments.size(); i++) {
        seg = (Segment)segments.get(i);
        // This returns the first segment whose right edge lies past the mouse. Segments are laid
        // out left to right, so any point left of the first segment also maps to index 0.
        // Zero-width segments are never matched.
        if (mouseX < seg.x+seg.width) {
          return i;
        }
      }
    }
    return -1;
  }
  
  /**
   * Set the given segment to be the current selected item.
   */
  public void setSelectedSegment(Segment seg) {
    if (seg == null) {
      setSelectedIndex(-1);
      return;
    }
    // The search runs from the end, so if one segment was added twice the last index is chosen. A
    // segment that is not found leaves the selection unchanged.
    for (int i = segments.size()-1; i >= 0; --i) {
      if (segments.get(i).equals(seg)) {
        setSelectedIndex(i);
        break;
      }
    }
  }

  /**
   * return the target object of the selected segment.  This is an
   * object set by the client so that it can map ThermometerGraph segments
   * to model objects.
   */
  public Object getSelectedTarget() {
    Segment seg = getSelectedSegment();
    return seg == null ? null : seg.getTarget();
  }
  
  /**
   * set the selected index to the new index, notifying the item
   * listeners and repainting if it changed.
   */
  public void setSelectedIndex(int newIndex) {
    if (newIndex == selectedItem) {
      return;
    }
    selectedItem = newIndex;
    fireItemStateChanged();
    repaint();
  }

  /**
   * sets the highlighted segment.  The highlighted segment is whichever segment is
   * being moused over.
   */
  public void setHighlightedIndex(int newIndex) {
    if (newIndex == mouseItem) {
      return;
    }
    mouseItem = newIndex;
    repaint();
  }
  
  /** reset to no segments */
  public void reset() {
    // Color assignment starts over, so the first segment added after a reset gets colors[0] again.
    // mouseItem is not cleared here, but getMouseOverSegment bounds-checks it.
    colorIdx = 0;
    segments.clear();
    if (selectedItem != -1) {
      selectedItem = -1;
      fireItemStateChanged();
    }
  }


  private int colorIdx = 0;
  
  /** return the next hum-drum color that ThermometerGraph uses */
  public synchronized Color nextColor() {
    // The index wraps modulo colors.length, so the palette repeats after seven segments.
    Color col = colors[colorIdx++];
    if (colorIdx >= colors.length) {
      colorIdx = 0;
    }
    return col;
  }
  
  /**
   * Add a new segment to the graph with the given label, portion
   * and color.  The graph should be laid out
   * proportionally to the fraction(portion) of the whole.
   */
  public Segment addSegment(String label, double portion, Color color) {
    return addSegment(label, portion, color, null);
  }

  /**
   * Add a new segment to the graph with the given label, portion,
   * color and model object (target).  The graph should be laid out
   * proportionally to the fraction(portion) of the whole.
   */
  public Segment addSegment(String label, double portion, Color color, Object target) {
    synchronized(segments) {
      Segment seg = new Segment(label, portion, color, target);
      segments.add(seg);
      // recalcSegments takes the same lock again, which is allowed because Java monitors are
      // reentrant.
      recalcSegments();
      repaint();
      return seg;
    }
  }

  /**
   * Add a new segment to the graph.  The segment must be given
   * a label and a portion, and the next color from
   * the color table is chosen.  The graph should be laid out
   * proportionally to the fraction(portion) of the whole.
   */
  public Segment addSegment(String label, double portion) {
    return addSegment(label, portion, nextColor(), null);
  }
  
  /**
   * Add a new segment to the graph, associated with the given model
   * object (target).  The segment must be given
   * a label and a portion, and the next color from
   * the color table is chosen.  The graph should be laid out
   * proportionally to the fraction(portion) of the whole.
   */
  public Segment addSegment(String label, double portion, Object target) {
    return addSegment(label, portion, nextColor(), target);
  }

  
  public Dimension getPreferredSize() {
    if (showZoomerOnSelection) {
      // Extra height is reserved for the zoomer only when it can show, whether or not anything is
      // selected right now.
      return new Dimension(200, PILL_HEIGHT+ZOOMER_HEIGHT); 
    }
    return new Dimension(200, PILL_HEIGHT);
  }

  public Dimension getMinimumSize() {
    if (showZoomerOnSelection) {
      return new Dimension(30, PILL_HEIGHT+ZOOMER_HEIGHT); 
    }
    return new Dimension(30, PILL_HEIGHT);
  }

  
  private Ellipse2D leftCurve = new Ellipse2D.Double(0, 0, 0, 0);
  private Ellipse2D rightCurve = new Ellipse2D.Double(0, 0, 0, 0);
  private Arc2D.Double arc1 = new Arc2D.Double();
  private Rectangle mainRect = new Rectangle(0, 0, 0, 0);
  private GeneralPath gp = new GeneralPath();
  
  /** draw a frilly banner-looking frame:  this will frame a pill background and will extend over the top and bottom, to 
   * help project the look that it is pointing to something that is talking over top */
  public void paintComponent(Graphics graphics) {
    super.paintComponent(graphics);
    synchronized (segments) {
      int x = 0, y = 0;
      int width = getWidth();
      int height = getHeight();
      // Height is capped at PILL_HEIGHT, and at height-2 when the component is shorter, so the
      // pill keeps a one-pixel margin.
      final int graphHeight = Math.min(height-2, PILL_HEIGHT);
      Graphics2D g = (Graphics2D)graphics;
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      if (isOpaque()) {
        g.setColor(getBackground());
        g.fillRect(x, y, width, height);
      }
      int i;

      // build the Area we will use for the thermometer curvature
      leftCurve.setFrame(x+1, y+1, graphHeight, graphHeight);
      rightCurve.setFrame(x+width-graphHeight-1, y+1, graphHeight, graphHeight);
      // The bar is a rectangle inset by half the height at each end, joined with two circles,
      // which together form the rounded pill.
      mainRect.setFrame(x+graphHeight/2+1, y+1, width-graphHeight-1, graphHeight);
      Area mainBar = new Area(mainRect);
      mainBar.add(new Area(leftCurve));
      mainBar.add(new Area(rightCurve));

      x++;

      Shape clip = g.getClip();

      Segment selectedSegment = getSelectedSegment();
      if (selectedSegment != null && showZoomerOnSelection) {
        g.setPaint(zoomerBG);
        g.fillRect(x, y+9, width, height-9-1);
      }
      Segment mouseOverSegment = getMouseOverSegment();
      // label the selected segment if there is one, otherwise the moused-over segment
      Segment labeledSegment = selectedSegment != null ? selectedSegment : mouseOverSegment; 
      Segment seg;
      // fill each of the colored cells
      for (i = 0; i < segments.size(); i++) {
        seg = (Segment)segments.get(i);
        g.setPaint(seg.getColor());
        // The third argument is a width, but seg.x+seg.width is passed, so the clip runs to the
        // right edge of the bar. Each later segment paints over the earlier ones from its own x
        // onward, and that is what leaves each color in its own span.
        g.clipRect(seg.x, y+1, seg.x + seg.width, graphHeight);
        g.fill(mainBar);
        if (selectedSegment != null && selectedSegment != seg) {
          // if a segment is selected and it isn't this one, dim this one
          g.setPaint(nonSelectedOverlay);
          g.fill(mainBar);
        }
        // The clip is restored after each segment so the next clipRect does not intersect with
        // this one.
        g.setClip(clip);
        // After the loop x holds the left edge of the last segment, or 1 when there are none. The
        // sheen gradient and the bottom shadow line use this value.
        x = seg.x;
      }

      // draw a gradient over the bar graph.
      g.setPaint(new GradientPaint(x, y, topSheenColor,
                  x, y + graphHeight + 2, bottomSheenColor));
      g.fill(mainBar);
      
      
      // draw some shadows on the ends
      g.setStroke(shadowStroke);
      arc1.setArc(1, y + 1, graphHeight, graphHeight - 1, 90, 180, Arc2D.OPEN);
      g.draw(arc1);
      g.drawLine(x + 2 + graphHeight / 2, y + 1 + graphHeight - 1,
                  x + width - graphHeight / 2, y + 1 + graphHeight - 1);
      arc1.setArc(width + 1 - graphHeight - 1, y + 1, graphHeight, graphHeight - 1, 270, 180, Arc2D.OPEN);
      g.draw(arc1);
      
      // draw some tick marks over the bar graph.
      for (i = 0 + graphHeight / 2; i < width - graphHeight / 2; i += 20) {
        g.setColor(tick1c);
        g.drawLine(i, 1, i, graphHeight);
        g.setColor(tick2c);
        g.drawLine(i + 1, 1, i + 1, graphHeight);
      }

      float labelCenter = -1;
      if (labeledSegment != null) {
        labelCenter = labeledSegment.x+(((float)labeledSegment.width)/2f);
      }
      
      // paint a dialog that replaces the whole bottom of the currently selected panel
      if (showZoomerOnSelection && selectedSegment != null) {
        g.setClip(clip);
        seg = selectedSegment;
        Color col = seg.getColor();
        Paint paint = col;
        // top y coordinate of the neck to be dropped
        float topy = graphHeight+1-6;
        // top, middle x coordinate of pants leg where the neck will be
        float topx = (seg.x+(((float)seg.width)/2f));
        // how low are we allowed to hike the pants of this sucker
        float bottomy = height-1-1;
        // y coordinate of the curves on either side of the neck
        float ymid = topy+ZOOMER_HEIGHT/2f;
        // determine where the right mooney ends and the right slacks begin
        float righttop = (seg.x+seg.width);
        
        gp.reset();

        if (curlyStyle) {
          gp.moveTo(0, bottomy);
          // Near the left edge there is no room for the two-quad curve, so a straight line drops
          // to the neck instead. The same holds for the right side below.
          if (seg.x < 5) {
            gp.lineTo(seg.x, topy);
          } else {
            gp.quadTo(0, ymid, seg.x/2f, ymid);
            gp.quadTo(seg.x, ymid, seg.x, topy);
          }
          gp.lineTo(seg.x+seg.width, topy);
          if ((seg.x+seg.width) > width-5) {
            gp.lineTo(width, bottomy);
          } else {
            gp.quadTo(righttop, ymid, righttop+((width-righttop)/2), ymid);
            gp.quadTo(width, ymid, width, bottomy);
          }
        } else {
          // In flat style the label is centered on the average of the old center and the midpoint
          // of the two triangle legs.
          labelCenter = (labelCenter + ((topx/2) + topx + ((width-topx)/2))/2)/2; 
          gp.moveTo(0, bottomy);
          gp.lineTo(topx/2, bottomy);
          gp.lineTo(topx, topy);
          gp.lineTo(topx + (width-topx)/2f, bottomy);
          gp.lineTo(width-1, bottomy);
        }
        Area area = new Area(gp);
        
        // shift upwards the drawing cursor, then draw the zoomer shadow.
        int shadowDepth = SHADOW_DEPTH;
        // The shadow outline is drawn SHADOW_DEPTH+1 times, stepping down one pixel each time.
        // Alpha rises from 0 at the top to 0.6 at the bottom. The net translation after the loop
        // is +1, so the fill and the outline that follow are drawn one pixel lower.
        g.transform(AffineTransform.getTranslateInstance(0, -shadowDepth));
        AffineTransform trans = AffineTransform.getTranslateInstance(0, 1);
        for (; shadowDepth >= 0; shadowDepth--) {
          g.transform(trans);
          float alpha = (1f-(((float)shadowDepth)/((float)SHADOW_DEPTH)))*0.6f;
          g.setColor(new Color(0f, 0f, 0f, alpha));
          g.draw(gp);
        }
        // fill the zoomer area
        g.setPaint(MDColors.getSingleton().homePageAltBG);
        g.fill(area);
        // draw the outline of the dialog poly
        g.setPaint(MDColors.getSingleton().defaultTextForeground);
        g.draw(gp);      
      }


      // paint information about the currently selected index
      if (showZoomerLabel) {
        seg = selectedSegment;
        if (seg == null) {
          seg = getMouseOverSegment();
        }
        String label = seg == null ? null : seg.getLabel();
        if (label != null && label.trim().length() > 0) {
          g.setPaint(getForeground());
          g.setFont(getFont());
          FontMetrics fm = g.getFontMetrics();
          int strWidth = fm.stringWidth(label);
          int textH = fm.getAscent() + fm.getDescent();
          float textY = height - fm.getMaxDescent() - 2;
          float textX = labelCenter - ((float)strWidth) / 2f;
          // The label is clamped so it stays at least 2 pixels inside both edges. The max clamp
          // comes last, so labels wider than the component stay left-aligned.
          textX = Math.min(textX, width - strWidth - 2);
          textX = Math.max(2, textX);
          g.setColor(translucentWhite);
          g.fillRoundRect((int) textX - 2, height - textH - 3, strWidth + 4, textH + 2, 4, 4);

          // A white copy at half opacity, offset by one pixel, gives the black text an embossed
          // edge.
          g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
          g.setColor(Color.white);
          g.drawString(label, textX + 1, textY);

          g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
          g.setColor(Color.black);
          g.drawString(label, textX, textY);

        }
      }
    }
  }
  
  public static void main(String[] argv) {
    JFrame f = new JFrame("Thermometer Test");
    ThermometerGraph graph = new ThermometerGraph();
    graph.setBackground(Color.white);
    graph.addSegment("Segment 1", 123d);
    graph.addSegment("Segment 2",  10d);
    graph.addSegment("Segment 3", 200d);
    graph.addSegment("Segment 4",  40d);
    graph.addSegment("Segment 5",  80d);
    f.getContentPane().add(graph, BorderLayout.CENTER);
    f.pack();
    f.setSize(f.getPreferredSize());
    f.setVisible(true);
  }


  /**
   * A small class  to hold the information for one segment
   * of the  thermometer graph
   */
  public class Segment {
    private Color color;
    private String label;
    private Object target = null;
    
    private double portion;
    
    // these values should be recalculated anytime the graph
    // is resized and whenever an item is added or removed
    int width = 0;
    int x = 0;
    
    public Segment(String label, double portion, Color color) {
      this.label = label;
      this.portion = portion;
      this.color = color;
    }

    public Segment(String label, double portion, Color color, Object target) {
      this.label = label;
      this.portion = portion;
      this.color = color;
      this.target = target;
    }
    
    /**
     * a model Object associated with this Segment.
     */
    public Object getTarget() {
      return target;
    }
    
    public Color getColor() {
      return color;
    }
    
    public String getLabel() {
      return label;
    }
    
    public double portion() {
      return portion;
    }
    
    public String toString() {
      return "segment: label=" + label + "; target=" + target + "; x=" + x + "; w=" + width + "; portion=" + portion + ";";
    }
  }
}
