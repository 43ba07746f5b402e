/*
 * An AWT Component that scrolls ticker items the way JTicker does. A daemon thread started in the
 * constructor adds speed to itemLocation, re-renders into an offscreen image and then sleeps delay
 * milliseconds. renderTicker lays the items out from currentItem and records each returned length
 * in itemSizes, which getItemAt and the backward step use. Dragging moves the strip by hand and
 * pauses the thread's scrolling until release. setBounds sets the orientation from the component's
 * shape, and the background is painted black.
 */
package com.pelnovia.awt.ticker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public class Ticker
  extends Component
  implements Runnable
{
  private Dimension size;
  private Image bim = null;
  private Graphics bg = null;
  private TickerItem[] items;
  /**
   * Rendered length of each item along the scroll axis, parallel to items; holds 100 until the
   * first render.
   */
  private int[] itemSizes;
  private Image slidingImage = null;
  private int currentItem = 0;
  /**
   * Pixels the current item has scrolled past the leading edge; it is drawn at -itemLocation.
   */
  private int itemLocation = 0;
  protected int speed = 1;
  /**
   * Milliseconds slept between frames; with speed 1 the strip moves 1 pixel per 80 ms plus render
   * time.
   */
  protected int delay = 80;
  private boolean horizontal = true;
  private boolean pause = false;
  private Point lastPress = null;

  public Ticker() {
    super();
    size = getSize();
    items = new TickerItem[0];

    Thread tickerThread = new Thread(this);
    // A daemon thread does not keep the JVM running once all other non-daemon threads end.
    tickerThread.setDaemon(true);
    tickerThread.start();

    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        fireMouseClicked(evt.getPoint());
      }

      public void mouseReleased(MouseEvent evt) {
        fireMouseReleased(evt.getPoint());
      }

      public void mouseExited(MouseEvent evt) {
        fireMouseExited(evt.getPoint());
      }
    });

    addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent evt) {
        fireMouseDragged(evt.getPoint());
      }
    });
  }
  
  private void fireMouseExited(Point p) {
  }

  private void fireMouseReleased(Point p) {
    lastPress = null;
  }

  private synchronized void fireMouseDragged(Point p) {
    if (lastPress != null) {
      // Shifts itemLocation by the opposite of the pointer's x movement, so the strip follows the
      // drag; zero movement skips the re-render. The first drag event only records lastPress,
      // which also pauses scrolling in run.
      int difference = p.x - lastPress.x;
      if (difference < 0) {
        itemLocation -= difference;
        renderTicker();
        paintMe();
      } else if (difference > 0) {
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
    // There is no stop flag; as a daemon thread it runs until the process ends.
    while (true) {
      try {
        // Scrolls only when no drag is held; the update and render share the monitor with drags
        // and painting.
        if (lastPress == null) {
          synchronized (this) {
            itemLocation += speed;
            renderTicker();
          }
          paintMe();
        }

        // wait for the pause interval
        Thread.sleep(delay);
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    }
  }

  public void setBounds(int nx, int ny, int nw, int nh) {
    size.width = nw;
    size.height = nh;
    // A shape taller than wide gives a vertical strip.
    if (size.width < size.height)
      horizontal = false;
    else
      horizontal = true;
    // Forces a new buffer at the new size on the next render.
    bim = null;
    repaint();
    super.setBounds(nx, ny, nw, nh);
  }

  public synchronized void replaceTickerItems(TickerItem[] newItems) {
    items = newItems;
    // The current index is kept when it still fits the new array, so it may now name a different
    // item.
    if (currentItem >= items.length)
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

  /**
   * Renders the first frame on demand, then copies the buffer; paint delegates here, so both paths
   * show the same frame.
   */
  public synchronized void update(Graphics g) {
    if (bim == null) {
      renderTicker();
    }
    if (bim == null)
      return;
    g.drawImage(bim,0,0,null);
  }

  public synchronized void paint(Graphics g) {
    update(g);
  }

  private void paintMe() {
    paint(getGraphics());
  }

  private synchronized TickerItem getItemAt(Point p) {
    if (horizontal) {
      int currentX = -itemLocation;
      int itemNum = currentItem;
      // Uses the sizes from the last render; returns null once the walk reaches the far edge
      // without passing p.
      while ((currentX < size.width) && (itemNum < itemSizes.length)){
        currentX += itemSizes[itemNum];
        if (p.x < currentX)
          return items[itemNum];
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

  protected synchronized void renderTicker() {
    int bimLoc = 0;
    if (bim == null) {
      // createImage returns null while the component isn't displayable; bim stays null and a later
      // call retries.
      bim = createImage(size.width,size.height);
      if (bim == null) {
        // image can't be created yet
        return;
      }
      bg = bim.getGraphics();
    }

    // clear background
    bg.setColor(Color.black);
    bg.fillRect(0,0,size.width,size.height);

    if (items.length <= 0)
      return;

    // made sure that currentItem stays on the previous item,
    // while the remainder of this sliding item stays in the
    // foreground.
    while (itemLocation < 0) {
      // Example: itemLocation -3 with a previous item 100 wide gives 97, so that item's last 3
      // pixels show.
      currentItem--;
      if (currentItem < 0)
        { currentItem = items.length - 1; }
      itemLocation += itemSizes[currentItem];
    }

    // render the items
    if (horizontal) {
      int currentX = -itemLocation;
      int itemNum = currentItem;
      // With no limit on the index, items must report a width above 0: if every size is 0, this
      // loop never ends.
      while (currentX < size.width) {
        itemSizes[itemNum] = items[itemNum].render(bg,currentX,0,true,size.height);
        currentX += itemSizes[itemNum];

        // if the items have scrolled to the left of
        // the current item, then align the current item
        if (itemNum == currentItem) {
          // A negative end means the current item has fully left the edge, so the next item
          // becomes current and itemLocation restarts at 0.
          if (currentX < 0) {
            currentItem++;
            if (currentItem >= items.length)
              currentItem = 0;
            pause = true;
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
      while (currentY < size.height) {
        // In vertical mode the strip's width is passed as the cross size, and the returned value
        // is stored as the item's height.
        itemSizes[itemNum] = items[itemNum].render(bg,0,currentY,false,size.width);
        currentY += itemSizes[itemNum];

        // if the items have scrolled above
        // the current item, then align the current item
        if (itemNum == currentItem) {
          if (currentY < 0) {
            currentItem++;
            if (currentItem >= items.length)
              currentItem = 0;
            pause = true;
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
