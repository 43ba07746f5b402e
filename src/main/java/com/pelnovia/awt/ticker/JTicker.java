/*
 * Draws a strip of ticker items into an offscreen image and scrolls it horizontally or vertically,
 * driven by a thread that the constructor starts. On each frame, run adds speed to itemLocation
 * and calls renderTicker. renderTicker lays the items out starting from currentItem at offset
 * -itemLocation and records each item's rendered length in itemSizes, which getItemAt and the
 * backward step reuse. A press records lastPress, which halts automatic scrolling while drags move
 * the strip by hand, until release clears it. Scroll updates, drags and painting synchronize on
 * the component, and stopTicking ends the thread.
 */
package com.pelnovia.awt.ticker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;

public class JTicker
  extends JComponent
  implements Runnable
{
  /**
   * Monitor the ticker thread waits on between frames, so stopTicking can wake it before the delay
   * elapses.
   */
  private String WAIT_LOCK = "asdf";

  private Dimension size;
  private Image bim = null;
  private Graphics bg = null;
  private TickerItem[] items;
  /**
   * Pixel length of each item along the scroll axis, parallel to items; new entries hold 100 until
   * a render measures them.
   */
  private int[] itemSizes;
  private Image slidingImage = null;
  private int currentItem = 0;
  /**
   * Pixels the current item has scrolled past the leading edge; it is drawn starting at
   * -itemLocation.
   */
  private int itemLocation = 0;
  /**
   * Pixels added to itemLocation per frame; with the default delay the strip moves about 2 pixels
   * per 100 ms, plus render time.
   */
  protected int speed = 2;
  protected int delay = 100;
  private boolean horizontal = true;
  /**
   * While true, setBounds picks the orientation from the shape; setVertical and setHorizontal
   * clear it to fix the orientation.
   */
  private boolean autoOrientation = true;
  /**
   * Non-null while the pointer is held; run skips scrolling then, and drags measure movement from
   * it.
   */
  private Point lastPress = null;
  private boolean isActive = true;
  
  public JTicker() {
    super();
    size = getSize();
    items = new TickerItem[0];

    Thread tickerThread = new Thread(this);
    tickerThread.start();

    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent evt) {
        fireMouseClicked(evt.getPoint());
      }

      @Override
      public void mouseReleased(MouseEvent evt) {
        fireMouseReleased(evt.getPoint());
      }

      @Override
      public void mouseExited(MouseEvent evt) {
        fireMouseExited(evt.getPoint());
      }

      @Override
      public void mousePressed(MouseEvent evt) {
        // With lastPress still null, fireMouseDragged only stores this point, which pauses
        // auto-scroll until release.
        toFront();
        fireMouseDragged(evt.getPoint());
      }
    });

    addMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseDragged(MouseEvent evt) {
        fireMouseDragged(evt.getPoint());
      }
    });
  }
  
  /** Sets the ticker to vertical state, causing the strip to be drawn from top
   * to bottom
   */
  public void setVertical() {
    horizontal = false;
    autoOrientation = false;
  }
  
  /** Sets it to horizontal state */
  public void setHorizontal() {
    horizontal = true;
    autoOrientation = false;
  }
  
  private void fireMouseExited(Point p) {
  }

  private void fireMouseReleased(Point p) {
    lastPress = null;
  }
  
  private void toFront() {
    Component p = this;
    while ((p != null) && !(p instanceof Window))
      p = p.getParent();
    if ((p != null) && (p instanceof Window)) {
      ((Window) p).toFront();
    }
  }

  private synchronized void fireMouseDragged(Point p) {
    if (lastPress != null) {
      int difference = horizontal ? 
        p.x - lastPress.x : p.y - lastPress.y;
      if (difference == 0) {
        // nothing to do
      } else {
        // Moving the pointer right or down by 5 lowers itemLocation by 5, so the strip follows the
        // pointer; a negative result is resolved in renderTicker by stepping back to the previous
        // item.
        itemLocation -= difference;
        renderTicker();
        paintMe();
      }
    }
    lastPress = p;
  }

  private void fireMouseClicked(Point p) {
    lastPress = p;
    TickerItem item = getItemAt(p);
    if (item == null) {
      getToolkit().beep();
    } else {
      System.err.println("clicked on: " + item);
    }
  }

  public void run() {
    while (isActive) {
      try {
        // Auto-scroll only when no press is held; paintMe runs outside the block because
        // paintComponent takes the monitor itself.
        if (lastPress == null) {
          synchronized (this) {
            itemLocation += speed;
            renderTicker();
          }
          paintMe();
        }

        synchronized(WAIT_LOCK) {
          try {
            // A timed wait rather than a sleep, so the notifyAll in stopTicking can cut the delay
            // short.
            WAIT_LOCK.wait(delay);
          } catch (Throwable t) {
            t.printStackTrace(System.err);
          }
        }
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    }
  }

  /** Stops the ticker thread from running. The ticker is no longer operable after
   * this method is called.
   */
  public void stopTicking() {
    // run checks this flag once per frame; the notify below wakes a waiting run so it exits
    // without waiting out the delay.
    isActive = false;
    synchronized(WAIT_LOCK) {
      try {
        WAIT_LOCK.notifyAll();
      } catch (Throwable t) {
        t.printStackTrace(System.err);
      }
    }
  }
  
  public void setBounds(int nx, int ny, int nw, int nh) {
    size.width = nw;
    size.height = nh;
    if (autoOrientation) {
      // A box taller than wide, such as 70 pixels by the screen height, switches to vertical.
      if (size.width < size.height) {
        horizontal = false;
      } else {
        horizontal = true;
      }
    }
    // Dropping the buffer makes renderTicker build a new one at the new size.
    bim = null;
    paintMe();
    super.setBounds(nx, ny, nw, nh);
  }

  public synchronized void replaceTickerItems(TickerItem[] newItems) {
    items = newItems;
    // Restarts from the first item and gives every item the placeholder size 100 until it is
    // rendered.
    currentItem = 0;
    itemSizes = new int[ items.length ];
    for (int i=0; i<itemSizes.length; i++)
      itemSizes[i] = 100;
  }

  public synchronized void addTickerItem(TickerItem item) {
    TickerItem[] newItems = new TickerItem[items.length + 1];
    int[] newItemSizes = new int[newItems.length];
    System.arraycopy(items, 0, newItems, 0, items.length);
    // itemSizes stays null until items are first set, so sizes are copied only when present.
    if (itemSizes != null)
      System.arraycopy(itemSizes, 0, newItemSizes, 0, itemSizes.length);
    newItemSizes[newItemSizes.length-1] = 100;
    newItems[newItems.length-1] = item;
    items = newItems;
    itemSizes = newItemSizes;
  }

  public synchronized void paintComponent(Graphics g) {
    // Builds the first frame on demand; g can be null because getGraphics returns null for a
    // component that isn't displayable.
    if (bim == null) {
      renderTicker();
    }
    if (g == null)
      return;
    if (bim == null)
      return;
    g.drawImage(bim,0,0,null);
  }

  private void paintMe() {
    paintComponent(getGraphics());
  }

  private synchronized TickerItem getItemAt(Point p) {
    if (horizontal) {
      // Walks the layout of the last render: with itemLocation 30, sizes 100 and 80 and
      // currentItem 0, a click at x 90 passes 70, then reaches 150 and returns item 1.
      int currentX = -itemLocation;
      int itemNum = currentItem;
      while ((currentX < size.width) && (itemNum < itemSizes.length)){
        currentX += itemSizes[itemNum];
        if (p.x < currentX) {
          return items[itemNum];
        }
        itemNum++;
        if (itemNum >= itemSizes.length)
          itemNum = 0;
      }
    } else {
      int currentY = -itemLocation;
      int itemNum = currentItem;
      while ((currentY < size.height) && (itemNum < itemSizes.length)) {
        currentY += itemSizes[itemNum];
        if (p.y < currentY)
          return items[itemNum];
        itemNum++;
        if (itemNum >= itemSizes.length)
          itemNum = 0;
      }
    }
    return null;
  }

  protected void renderTicker() {
    int bimLoc = 0;
    if (bim == null) {
      // createImage needs a positive size and returns null while the component isn't displayable;
      // either way bim stays null and the next call retries.
      if (size.width <= 0 || size.height <= 0)
        return;
      bim = createImage(size.width,size.height);
      if (bim == null) {
        // image can't be created yet
        return;
      }
      bg = bim.getGraphics();
      bg.setFont(new Font("Dialog", Font.BOLD, 12));
    }

    // clear background
    bg.setColor(getBackground());
    bg.fillRect(0,0,size.width,size.height);

    if (items.length <= 0)
      return;

    // made sure that currentItem stays on the previous item,
    // while the remainder of this sliding item stays in the
    // foreground.
    while (itemLocation < 0) {
      // Example: itemLocation -2 with a previous item 100 wide gives 98, so that item's last 2
      // pixels show at the leading edge.
      currentItem--;
      if (currentItem < 0)
        { currentItem = items.length - 1; }
      itemLocation += itemSizes[currentItem];
    }

    // render the items
    if (horizontal) {
      int currentX = -itemLocation;
      int itemNum = currentItem;
      // The index checks keep items and itemSizes in step; each pass draws one item at currentX
      // and stores the width it returns.
      while ((currentX < size.width) && (itemNum < items.length) && (itemNum < itemSizes.length)){
        itemSizes[itemNum] = items[itemNum].render(bg,currentX,0,true,size.height);
        currentX += itemSizes[itemNum];

        // if the items have scrolled to the left of
        // the current item, then align the current item
        if (itemNum == currentItem) {
          // A negative end means the whole current item is off the left edge: width 100 at
          // itemLocation 102 ends at -2, so the next item becomes current.
          if (currentX < 0) {
            currentItem++;
            if (currentItem >= items.length)
              currentItem = 0;
            itemLocation = 0;
          }
        }

        // draw separator
        bg.setColor(Color.gray);
        bg.drawLine(currentX,0,currentX,size.height);
        itemNum++;
        if (itemNum >= items.length)
          itemNum = 0;
      }

    } else {
      int currentY = -itemLocation;

      int itemNum = currentItem;
      while ((currentY < size.height) && (itemNum < items.length) && (itemNum < itemSizes.length)) {
        // In vertical mode the strip's width is passed as the cross size, and the returned value
        // is the item's height.
        itemSizes[itemNum] = items[itemNum].render(bg,0,currentY,false,size.width);
        currentY += itemSizes[itemNum];

        // if the items have scrolled above
        // the current item, then align the current item
        if (itemNum == currentItem) {
          if (currentY < 0) {
            currentItem++;
            if (currentItem >= items.length)
              currentItem = 0;
            itemLocation = 0;
          }
        }

        // draw separator
        bg.setColor(Color.gray);
        bg.drawLine(0,currentY,size.width,currentY);

        itemNum++;
        if (itemNum >= items.length)
          itemNum = 0;
      }

    }
  }

}
