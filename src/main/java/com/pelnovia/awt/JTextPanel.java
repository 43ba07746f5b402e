/*
 * Shows read-only, word-wrapped text in a panel by placing a transparent, non-focusable
 * ResizingTextArea as the panel's only child in a GridBagLayout. The panel reports the text area's
 * preferred size as both its minimum and preferred size. Colour and tooltip setters are forwarded
 * to the text area, and setText revalidates the panel and its parent.
 */
package com.pelnovia.awt;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class JTextPanel 
  extends JPanel
{

  private ResizingTextArea textArea;

  public JTextPanel(String text) {
    super(new GridBagLayout());
    this.setOpaque(false);
    textArea = new ResizingTextArea();
    textArea.setBorder(null);
    textArea.setOpaque(false);
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    // Borrows the font of a plain JLabel so the text matches ordinary label text.
    textArea.setFont(new JLabel(" ").getFont());
    textArea.setEditable(false);
    textArea.setTabSize(3);
    textArea.setFocusable(false);

    this.setRequestFocusEnabled(false);

    this.add(textArea,
             AwtUtil.getConstraints(0, 0,
                                1.0f, 1.0f, 1, 1, true, true));
    setText(text);
  }

  public void setAlignmentX(float alignmentX) {
      textArea.setAlignmentX(alignmentX);
  }

  public Dimension getMinimumSize() {
    // The minimum equals the preferred size, so layouts cannot shrink the panel below its text.
    return textArea.getPreferredSize();
  }

  public Dimension getPreferredSize() {
    return textArea.getPreferredSize();
  }

  public void setBackground(Color bg) {
    super.setBackground(bg);
    // The check covers calls made before textArea is assigned, such as during superclass
    // construction.
    if(textArea != null) {
      // doesn't work if called from within the constructor...  :-(
      textArea.setBackground(bg);
    }
  }

  public void setForeground(Color fg) {
    super.setForeground(fg);
    if(textArea != null) {
      // doesn't work if called from within the constructor...  :-(
      textArea.setForeground(fg);
    }
  }

  public void setToolTipText(String text) {
    super.setToolTipText(text);
    if(textArea != null) {
      // doesn't work if called from within the constructor...  :-(
      textArea.setToolTipText(text);
    }
  }

  public void setText(String text) {
    textArea.setText(text);
    // Resetting the caret keeps the view at the start of the new text.
    textArea.setCaretPosition(0);
    this.validate();
    // The parent is validated too, because the text's new size can change the parent's layout.
    Container c = getParent();
    if(c!=null) {
      c.validate();
    }
  }

}
