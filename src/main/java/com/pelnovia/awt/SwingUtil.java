/*
 * Static Swing helpers: placing a labelled field with AwtUtil constraints, finding the root pane
 * above a component, and fading windows with a repeating Timer. Opacity is reached through
 * reflection on Window, so failures become no-ops or -1.
 */
package com.pelnovia.awt;

import com.pelnovia.apps.md.view.gui.SecondaryDialog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.Timer;

public class SwingUtil {

  /**
   * Places an optional right-aligned label, read from res with ": " appended, at column basex, and
   * the component at basex+1 on row basey. Only the component gets horizontal weight 1. With a
   * null key no label is added, and the component's second trailing value is 2 instead of 0.
   */
  public static final void addField(int basex, int basey,
                                    ResourceBundle res, Container cont,
                                    String fieldResourceKey,
                                    Component comp) {
    if (fieldResourceKey!=null) cont.add(new JLabel(res.getString(fieldResourceKey)+": ",JLabel.RIGHT),
                                         AwtUtil.getConstraints(basex,basey,
                                          0f,0f,1,1,
                                          true,true,
                                          2,2,2,0));
    cont.add(comp,
             AwtUtil.getConstraints(basex+1,basey,
                                     1f,0f,1,1,
                                     true,true,
                                     2,
                                     (fieldResourceKey==null ? 2 : 0),
                                     2,2));
  }

  public static JRootPane getRootPane(Container cont) {
    if (cont==null) return null;
    // Returns the first JRootPane found, or the root pane of the first JFrame, JDialog or JWindow
    // reached while walking up the parents, and null if none is found.
    for (;cont!=null;cont=cont.getParent()) {
      if (cont instanceof JRootPane) return (JRootPane)cont;
      if (cont instanceof JFrame) return ((JFrame)cont).getRootPane();
      if (cont instanceof JDialog) return ((JDialog)cont).getRootPane();
      if (cont instanceof JWindow) return ((JWindow)cont).getRootPane();
    }
    return null;
  }

  public static void fadeIn(final SecondaryDialog dialog, final int delay) {
    final Timer transitionTimer = new Timer(delay, null);
    transitionTimer.setRepeats(true);
    transitionTimer.addActionListener(new ActionListener() {
      private float opacity = 0.0f;
      public void actionPerformed(ActionEvent e) {
        // Starting from 0, the values 0.25, 0.5, 0.75 and 1.0 reach full opacity on the fourth
        // tick, which then stops the timer.
        opacity += 0.25f;
        setOpacity(dialog, Math.min(opacity, 1.0f));
        if (opacity >= 1.0f) {
          transitionTimer.stop();
        }
      }
    });
    setOpacity(dialog, 0f);
    transitionTimer.start();
    dialog.setVisible(true);
  }

  public static void fadeOut(final Window window, final int delay) {
    final Timer transitionTimer = new Timer(delay, null);
    transitionTimer.setRepeats(true);
    transitionTimer.addActionListener(new ActionListener() {
      private float opacity = 1.0f;
      public void actionPerformed(ActionEvent e) {
        opacity -= 0.25f;
        setOpacity(window, Math.max(opacity, 0.0f));
        // Steps through 0.75, 0.5, 0.25 and 0.0, then stops the timer and hides the window on the
        // fourth tick.
        if (opacity <= 0.0f) {
          transitionTimer.stop();
          window.setVisible(false);
        }
      }
    });
    setOpacity(window, 1.0f);
    transitionTimer.start();
  }

  public static void setOpacity(Window window, float opacity) {
    Class clazz = null;
    try {
      float currentOpacity = getOpacity(window);
      // An unreadable opacity returns -1, which never matches a requested value, so the set is
      // still attempted. Any reflective failure is swallowed.
      if (currentOpacity != opacity) {
        clazz = Class.forName("java.awt.Window");
        Method method = clazz.getMethod("setOpacity", float.class);
        method.invoke(window, opacity);
      }
    } catch (Throwable t) {
      return;
    }
  }

  public static float getOpacity(Window window) {
    Class clazz = null;
    try {
      clazz = Class.forName("java.awt.Window");
      Method method = clazz.getMethod("getOpacity");
      return (Float) method.invoke(window);
    } catch (Throwable t) {
      // -1 falls outside the 0 to 1 opacity range, so it marks an opacity that could not be read.
      return -1.0f;
    }
  }

  public static Color hudBorderColor = new Color(1.0f,1.0f,1.0f,1.0f);
  public static Color hudFGColor = new Color(1.0f,1.0f,1.0f,1.0f);
  public static Stroke hudBorderStroke = new BasicStroke(2f);
}
