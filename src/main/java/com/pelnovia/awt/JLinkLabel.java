/*
 * Makes an underlined label act as a clickable link. A mouse press marks the label red and records
 * the press; the matching release runs the link action later on the Swing thread under a wait
 * cursor, then restores the colour and cursor. The action is either supplied by the caller, with
 * the label mirroring its name, icon and enabled state, or built internally to pass the release
 * event and the link target to every registered JLinkListener.
 */
package com.pelnovia.awt;

import com.pelnovia.apps.md.view.gui.MDColors;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class JLinkLabel extends JUnderlineLabel implements MouseListener
{
  /**
   * Notification iterates over a copy of this list, so a listener may add or remove listeners
   * while being notified.
   */
  private List<JLinkListener> linkListeners = new ArrayList<JLinkListener>();
  // handle for the link, passed to the link listeners
  private Object linkTarget = null;
  /**
   * Foreground saved on press and restored when the press is cancelled or the action finishes.
   */
  private Color origFG;
  /**
   * Non-null only between a press and its release; a release without it is ignored, and entering
   * or leaving the label clears it.
   */
  private MouseEvent pressedEvent = null;
  private Action linkAction = null;

  /**
   * The release event, stored just before the internal action runs so that it can be handed to the
   * listeners.
   */
  private InputEvent inputEvent = null;

  /** 
   * Creates a link label using name and icon from the passed action. If the
   * action changes then the link label will update.
   */
  public JLinkLabel(Action action) {
    // String.valueOf turns a missing name into the text "null".
    super(String.valueOf(action.getValue("Name")), (Icon)action.getValue("SmallIcon"), SwingConstants.LEFT);
    this.linkAction = action;
    this.addMouseListener(this);
    // Keeps text, enabled state and icon in step with the action; a disabled action also turns the
    // text gray.
    action.addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        setText(String.valueOf(linkAction.getValue("Name")));
        setEnabled(action.isEnabled());
        MDColors colors = MDColors.getSingleton();
        setForeground(action.isEnabled() ? colors.defaultTextForeground : Color.gray);
        setIcon((Icon)linkAction.getValue("SmallIcon"));
      }
    });
  }

  public JLinkLabel(String text,
                    Icon icon,
                    Object linkTarget,
                    int alignment)
  {
    super(text, icon, alignment);
    this.linkTarget = linkTarget;
    // An AbstractAction starts enabled, so this label's releases always fire.
    this.linkAction = new AbstractAction() {
      @Override public void actionPerformed(ActionEvent e) {
        notifyLinkListeners(inputEvent);
      }
    };
    this.addMouseListener(this);
  }

  public JLinkLabel(String text,
                    Object linkTarget,
                    int alignment)
  {
    super(text, alignment);
    this.linkTarget = linkTarget;
    this.linkAction = new AbstractAction() {
      @Override public void actionPerformed(ActionEvent e) {
        notifyLinkListeners(inputEvent);
      }
    };
    this.addMouseListener(this);
  }

  private boolean limitWidthHack = true;

  @Override
  public Dimension getPreferredSize() {
    Dimension pSz = super.getPreferredSize();
    if(limitWidthHack) {
      // Caps the preferred width at 200 pixels, e.g. a 320-pixel text asks for 200.
      pSz.width = Math.min(200, pSz.width);
    }
    return pSz;
  }

  private void notifyLinkListeners(InputEvent evt) {
    for(JLinkListener listener : new ArrayList<JLinkListener>(linkListeners)) {
      try {
        // Each listener's exception is caught and printed so the remaining listeners are still
        // called.
        listener.linkActivated(linkTarget, evt);
      } catch(Exception e) {
        System.err.println("Exception notifying link listeners: "+e);
        e.printStackTrace(System.err);
      }
    }
  }

  public void addLinkListener(JLinkListener listener) {
    linkListeners.add(listener);
  }
  public void removeLinkListener(JLinkListener listener) {
    linkListeners.remove(listener);
  }

  // keeps the busy cursor while the link action is running
  private boolean working = false;

  public void mouseClicked(MouseEvent evt) {
  }
  // Change the cursor to a busy cursor upon release
  public void mouseReleased(MouseEvent evt) {
    if(pressedEvent == null) return; // mouse clicked, etc..
    if(linkAction != null && !linkAction.isEnabled()) return;
    
    repaint();
    working = true;
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    inputEvent = evt;
      // Deferring the action lets the repaint above show before it runs; the command string comes
      // from the action's ACTION_COMMAND_KEY value.
      SwingUtilities.invokeLater(() -> {
        repaint();
        linkAction.actionPerformed(new ActionEvent(this, 1, String.valueOf(linkAction.getValue(Action.ACTION_COMMAND_KEY))));
        if(pressedEvent != null) {
          pressedEvent = null;
          if(origFG != null) setForeground(origFG);
          origFG = null;
        }
        working = false;
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      });
  }
  public void mousePressed(MouseEvent evt) {
    // show some acknowledgement
    pressedEvent = evt;
    origFG = getForeground();
    // The red acknowledgement is shown only when the label is enabled.
    if(isEnabled())
      setForeground(Color.red);
  }
  public void mouseEntered(MouseEvent evt) {
    // Leaving and re-entering cancels a pending press, so a later release does nothing.
    if(pressedEvent != null) {
      pressedEvent = null;
      if(origFG != null) setForeground(origFG);
      origFG = null;
      repaint();
    }
    if(linkAction == null || linkAction.isEnabled()) {
      this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
  }
  public void mouseExited(MouseEvent evt) {
    if(pressedEvent != null) {
      pressedEvent = null;
      if(origFG != null) setForeground(origFG);
      origFG = null;
      repaint();
    }
    // While the action is still queued the wait cursor stays, even when the pointer leaves.
    if(!working) {
      this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }
}
