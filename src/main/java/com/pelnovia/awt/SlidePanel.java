package com.pelnovia.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** 
 * A panel that allows a 'slide-over' panel to be shown/hidden with a little
 * animation.  <br><br>
 * 
 * To use, add a single "main" component to the panel (in the constructor).  
 * Period, end of story.
 * Then you can add/remove a "slide" component (via setSlideComponent()).
 * Whenever you desire that it be shown/hidden, call show or hide.
 * 
 */
public class SlidePanel extends JPanel {

  private static boolean DEFAULT_GRACEFUL_SHOW = false;
  private static boolean DEFAULT_GRACEFUL_HIDE = false;
  
  static {
    // make looping vs. animation decision based on OS
    boolean isMac = (System.getProperty("os.name", "").toUpperCase().indexOf("MAC") >= 0);
    boolean isMacOSX = (System.getProperty("os.name", "").toUpperCase().indexOf("MAC OS X") >= 0);

    if (isMac && !isMacOSX) {
      DEFAULT_GRACEFUL_SHOW = false;
    }
  }

  private boolean gracefulShow = DEFAULT_GRACEFUL_SHOW;
  private boolean gracefulHide = DEFAULT_GRACEFUL_HIDE;
  
  private static final int NUM_STEPS = 6;
  private static final int DELAY = 10;

  private JComponent mainComponent;
  private JComponent slideComponent;
  
  private boolean slideIsVisible = false;
  
  
  /**
   * Takes ownership of the main component; it is added before the layout is nulled through super,
   * since the overridden setLayout ignores every call.
   */
  public SlidePanel(final JComponent mainComp) {
    this.mainComponent = mainComp;
    slideIsVisible = false;
    add(mainComponent);
    super.setLayout(null);
  }
  
  
  public void setGracefulShow(boolean doGracefulShow) {
    this.gracefulShow = doGracefulShow;
  }
  
  public void setGracefulHide(boolean doGracefulHide) {
    this.gracefulHide = doGracefulHide;
  }
  
  
  /** Changes the slide component.  Pass in null to remove */
  public void setSlideComponent(final JComponent slideComp) {
    synchronized (getTreeLock()) {
    synchronized (this) {
    if (slideComponent != null) {
      this.remove(slideComponent);
    }
    this.slideComponent = slideComp;
    if (this.slideComponent != null) {
      this.add(slideComponent);
    } else {
      slideIsVisible = false;
    }
    }
    }
  }


  /**
   * Ignores every manager so doLayout's bottom-anchored placement is never replaced; JPanel's
   * constructor calls this too, which is why the constructor calls super.setLayout.
   */
  public void setLayout(final LayoutManager mgr) {
    // ignore layout change ... this is a layout container, we do layout
  }


  //------------------------------------------------------ Layout


  private Dimension size = new Dimension(0,0);
  /**
   * Slide shown and present: it sits at the bottom with its preferred height capped at ours, and
   * the main component takes what is left. Example: panel 500 high, slide preferring 150, main
   * gets 0..350 and slide 350..500.
   */
  public synchronized void doLayout() {

    // Reuses one Dimension to avoid allocating on every layout; not safe to hold past the call.
    final Dimension sz = this.getSize(size);

    if ((!slideIsVisible) || (slideComponent == null)) {
      // just allow the main component to fill us up
      mainComponent.setBounds(0, 0, sz.width, sz.height);
    } else {
      final Dimension slideDim = slideComponent.getPreferredSize();

      slideDim.height = Math.min(sz.height, slideDim.height); // dont slide too much

      slideComponent.setBounds(0, sz.height-slideDim.height, 
                               sz.width, slideDim.height);
      mainComponent.setBounds(0, 0, sz.width, sz.height-slideDim.height);
    }
  }

  
  //------------------------------------------------------- Showing the Slide


  /**
   * What we'll do:  slide up from the bottom
   */
  public void showSlideComponent() {
    // Tree lock first, then the monitor: the same order the event thread uses when laying out.
    synchronized (getTreeLock()) {
    synchronized (this) {

    // Both early returns leave state unchanged, so repeated or premature show calls are no-ops.
    if (slideIsVisible) {
      return; // already visible
    }

    if (slideComponent == null) {
      return;
    }

    // Set before animating so the doLayout at the end places the slide in its visible position.
    slideIsVisible = true;

    if (gracefulShow) {

      final Dimension sz = this.getSize(size);
      final Dimension slideDim = slideComponent.getPreferredSize();

      slideDim.height = Math.min(sz.height, slideDim.height); // dont slide too much

      // configure x,y,width,height of where we start
      int x = 0;
      int y = sz.height;
      final int width = sz.width;
      final int height = slideDim.height;

      // figure out the interval to get to sc bottom
      final int increment = Math.max(1, Math.round(height / (float)NUM_STEPS));

      final int targetY = sz.height - height; // the top of where we slide up to

      slideComponent.setSize(width, height);
      slideComponent.setVisible(true);

      // Painting goes straight to the screen graphics on the calling thread while it sleeps; the
      // real position comes only from the doLayout that follows.
      final Graphics g = this.getGraphics();

      if (g == null) {
        System.err.println("Debug: No graphics object; no sliding");

      } else {

        final Thread t = Thread.currentThread();
        // start off at bottom of us
        g.translate(0, sz.height);

        // ok, slide on up ..
        for (int i=NUM_STEPS-1;i>=0;i--) {

          g.translate(0, -increment);
          y -= increment;
          // Stops before painting past the target top, so the slide never draws above its final
          // position.
          if (y < targetY) {
            break;
          }
          this.slideComponent.paint(g);
          // use Thread.sleep rather than waiting on the thread
          try {
            Thread.sleep(DELAY);
          } catch (Throwable th) {
            // ignored
          }
        }
      }

      // Runs whether or not the animation happened, giving the slide and main component their
      // final bounds.
      doLayout();

    } else /*!gracefulShow*/ {

      // if we are not doing any graceful slide ... 
      slideComponent.setVisible(true);
      this.invalidate();
      this.validate();
    }
    }
    }
  }


  /**
   * Since we have a layout manager (null) that does things odd with sizes,
   * we are a root.
   */
  public boolean isValidateRoot() {
    return true;
  }


  //------------------------------------------------------- Hiding Slide


  public void hideSlideComponent() {
    synchronized (getTreeLock()) {
    synchronized (this) {

    if (!slideIsVisible) {
      return; // already invisible
    }

    if (slideComponent == null) {
      return;
    }      

    // Cleared first so every doLayout below gives the main component the full height.
    slideIsVisible = false;

    if (gracefulHide) {

      final Dimension sz = this.getSize(size);
      // Uses the current size rather than the preferred size, so the slide moves out from where it
      // is laid out.
      final Dimension slideDim = slideComponent.getSize();


      // Truncated rather than rounded, at least 1. Example: height 150 gives 25, so about 7 frames
      // until the slide passes the bottom.
      final int increment = Math.max(1, (int)(slideDim.height / (float)NUM_STEPS));

      final int targetY = sz.height; // bottom of us
      final int baseY = targetY-slideDim.height; // this is what our component is a constant offset from

      mainComponent.setBounds(0, 0, sz.width, sz.height);

      final Graphics g = this.getGraphics();

      if (g == null) {
        System.err.println("Debug: No graphics object; no sliding");
        slideComponent.setVisible(false);
        doLayout();
        invalidate();

      } else {  
        final Thread t = Thread.currentThread();

        int i = 1;
        while (true) {

          // Repainting main first erases the slide's previous frame before it is drawn lower.
          mainComponent.paint(g);

          // where do we paint it?
          final int shiftY = baseY + (increment * i);

          // where we paint it ...
          g.translate(0, shiftY);
          this.slideComponent.paint(g);
          g.translate(0, -shiftY); // NOTE: important, this resets the translation back so next paint starts at right spot ...

          // The check follows the paint, so the last frame draws the slide entirely below the
          // panel before it is hidden.
          if (shiftY > targetY) {
            slideComponent.setVisible(false);
            doLayout(); // will show that the sc is hidden ..
            invalidate();
            break; // break late so we ensure we end with it below us
          }

          // use Thread.sleep rather than waiting on the thread
          try {
            Thread.sleep(DELAY);
          } catch (Throwable th) {
            // ignored
          }
          i++;
        } // end of gigantic shift loop
      }
    } else {
      slideComponent.setVisible(false);
      doLayout();
      invalidate();
    }
    }
    }
  }
  

  //--------------------------------------------------------- JPanel stuff


  public synchronized Dimension getPreferredSize() {
    
    // With a slide set, the preferred height leaves room for both stacked, even while the slide is
    // hidden.
    final Dimension mainDim = mainComponent.getPreferredSize();
    
    if (slideComponent == null) {
      return mainDim;
    } else {
      final Dimension compDim = slideComponent.getPreferredSize();
      return (new Dimension(Math.max(mainDim.width,compDim.width), mainDim.height+compDim.height));
    }
  }
  
  /**
   * Minimum equals preferred, so the panel is not squeezed below room for both components.
   */
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }


  public static void main(String[] argv) throws Exception {

    final JFrame f = new JFrame("asdfasdf");

    final JLabel l1 = new JLabel("Label 1");
    l1.setOpaque(true);
    l1.setBackground(Color.green);
    
    final JLabel l2 = new JLabel("<html><body>"+
        "asdfadsf<br>"+
        "asdf<br>"+
        "asd<br>fds"+
        "<br>Label 2"+
        "<br>Label 2"+
        "<br>Label 2"+
        "<br>Label 2"+
        "<br>"+
        "</html>");
    l2.setOpaque(true);
    l2.setBackground(Color.red);

    final SlidePanel sp = new SlidePanel(l1);
    sp.setSlideComponent(l2);


    f.getContentPane().add(sp);
    f.setSize(500, 500);
    f.setVisible(true);

    // Demo loop alternates show and hide every 3 seconds from the main thread.
    while (true) {
      Thread.currentThread().sleep(3000);
      sp.showSlideComponent();
      Thread.currentThread().sleep(3000);
      sp.hideSlideComponent();
    }

  }

}
