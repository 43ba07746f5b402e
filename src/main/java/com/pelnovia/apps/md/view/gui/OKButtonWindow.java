/*
 * Shows a dialog with a caller-supplied input component above an OKButtonPanel and returns the
 * code of the button that closed it. The window registers itself as the panel's listener, records
 * the answer code, passes it on to an optional outer listener and then closes. showDialog resets
 * the result, installs the component, sizes the window and shows it.
 */
package com.pelnovia.apps.md.view.gui;

import com.pelnovia.awt.AwtUtil;
import com.pelnovia.awt.GridC;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * <p>Secondary dialog with a panel of OK and Cancel buttons in place.
 *
 */
public class OKButtonWindow extends SecondaryDialog implements OKButtonListener {

  private JComponent inputComponent;
  /**
   * Stays ANSWER_CANCEL unless a button press sets it, so closing the dialog any other way reports
   * cancel.
   */
  private int result = OKButtonPanel.ANSWER_CANCEL;
  private OKButtonPanel okPanel;
  private OKButtonListener listener;
  
  private JPanel windowPanel = null;
  private Component parentComp = null;
  /**
   * Upper size limit passed to adjustWindow; it is read only in setInputPanel, so set it before
   * showing the dialog.
   */
  private Dimension maxWindowSize = null;
  
  public OKButtonWindow(PelnoviaGUI mdGUI, Component parent, String title, OKButtonListener listener, int buttonSet) {
    this(mdGUI, parent, title, listener, buttonSet, OKButtonPanel.DEFAULT_DEFAULT_ANSWER);
  }
  
  public OKButtonWindow(PelnoviaGUI mdGUI, Component parent, String title, 
          OKButtonListener listener, int buttonSet, int defaultButton) {
    super(mdGUI, AwtUtil.getFrame(parent), title, true);
    
    
    this.listener = listener;
    this.parentComp = parent;
    
    this.okPanel = new OKButtonPanel(mdGUI, this, buttonSet, defaultButton);

    
    windowPanel = new JPanel(new GridBagLayout());
    windowPanel.add(okPanel, GridC.getc(0, 1).wx(1).fillx().insets(12,12,12,12));
        
    // add the content panel
    getContentPane().add(windowPanel);
    
    
  }
  
  /**
   * Puts the component in row 0 above the buttons in row 1 and gives it all the spare space; the
   * window is repacked and adjusted even when the component is unchanged.
   */
  public void setInputPanel(JComponent component) {
    if(component != inputComponent) {
      if(inputComponent != null) {
        windowPanel.remove(inputComponent);
      }
      inputComponent = component;
      windowPanel.add(component, GridC.getc(0, 0).wxy(1,1).fillboth());
    }
    
    pack();
    mdGUI.adjustWindow(this, parentComp, new Dimension(500,500), null, maxWindowSize);
  }
  
  public OKButtonPanel getButtonPanel() {
    return okPanel;
  }
  
  public void setMaxWindowSize(Dimension maxWindowSize) {
    this.maxWindowSize = maxWindowSize;
  }
  
  /**
   * OK and Yes share code 0, so result alone does not say which of the two was pressed.
   */
  public void buttonPressed(int answerCode) {
    result = answerCode;
    if(listener != null) {
      listener.buttonPressed(answerCode);
    }
    goAway();    
  }
  
  public void isNowVisible() {
    if(inputComponent != null) {
      inputComponent.requestFocusInWindow();
    }
  }
  
  /**
   * Returns result once setVisible returns: the code of the last button pressed, or ANSWER_CANCEL
   * if none was pressed.
   */
  public int showDialog(JComponent component) {
    result = OKButtonPanel.ANSWER_CANCEL;
    setInputPanel(component);
    setVisible(true);
    return result;
  }
  
}
