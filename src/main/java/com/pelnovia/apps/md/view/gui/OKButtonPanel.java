/*
 * Builds a row of dialog buttons (OK, Yes/No, Yes/No/Cancel or OK/Cancel) from a question type,
 * orders them for the platform and reports clicks to an OKButtonListener as answer codes. The
 * constructor creates all four actions, creates only the buttons the set needs, resolves the
 * default Answer from the requested code, lays out the buttons, and then defers the default-button
 * and Enter/Escape setup until the event queue runs. Each button and the Enter and Escape keys go
 * through the actions, which call whatever listener is current; setListener can swap it at any
 * time. getButtonPanel is a separate static helper that lays out buttons the caller supplies.
 */
package com.pelnovia.apps.md.view.gui;

import com.pelnovia.apps.md.view.resources.Resources;
import com.pelnovia.awt.AwtUtil;
import com.pelnovia.awt.GridC;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * <p>A panel with OK Cancel buttons properly aligned and assigned as the default and cancel buttons.
 *
 */
public class OKButtonPanel  extends JPanel {
  
  // The buttons
  private JButton okButton = null;
  /**
   * Only the buttons in the chosen set are created and the rest stay null; the layout and
   * default-button code skip null ones.
   */
  private JButton yesButton = null;
  private JButton noButton = null;
  private JButton cancelButton = null;
  
  /**
   * All four actions are built whatever the set is, so the Enter and Escape handlers can call any
   * of them.
   */
  private MDAction okAction = null;
  private MDAction yesAction = null;
  private MDAction noAction = null;
  private MDAction cancelAction = null;
  
  // the default button
  private MDAction defaultAction;
  /**
   * Resolved once in the constructor; it decides the button order, the root pane default button
   * and what Enter fires.
   */
  private Answer defaultAnswer;
  
  // flag indicating which default button we want
  public static final int QUESTION_OK = 0;
  public static final int QUESTION_YES_NO = 1;
  public static final int QUESTION_YES_NO_CANCEL = 2;
  public static final int QUESTION_OK_CANCEL = 3;
  
  /**
   * ANSWER_OK and ANSWER_YES are both 0, so a listener gets the same code for OK and Yes and must
   * tell them apart by the button set it asked for.
   */
  public static final int ANSWER_OK = 0;
  public static final int ANSWER_YES = 0;
  public static final int ANSWER_NO = 1;
  public static final int ANSWER_CANCEL = 2;
  
  public static final int DEFAULT_DEFAULT_ANSWER = ANSWER_OK;
  
  public enum Answer {
      OK(OKButtonPanel.ANSWER_OK,"ok"), YES(OKButtonPanel.ANSWER_YES,"yes"),
      NO(OKButtonPanel.ANSWER_NO,"no"), CANCEL(OKButtonPanel.ANSWER_CANCEL,"cancel");
      int        answerCode;
      String    answerKey;
     
      Answer(int answerCode, String answerKey) {
          this.answerCode = answerCode;
          this.answerKey = answerKey;
      }
      
      /**
       * Maps a requested default code to an Answer. Any code other than 1 or 2, including unknown
       * ones, becomes OK for QUESTION_OK and QUESTION_OK_CANCEL and YES for the other types; e.g.
       * (0, QUESTION_YES_NO) gives YES and (0, QUESTION_OK_CANCEL) gives OK.
       */
      static Answer answerForDefaultCode(int answerCode, int questionType) { 
          switch(answerCode) {
              case ANSWER_NO:
                  return NO;
              case ANSWER_CANCEL:
                  return CANCEL;
              default:
                  if(questionType == QUESTION_OK || questionType == QUESTION_OK_CANCEL)
                      return OK;
                  return YES;  
          }
      }
  };
  
  /**
   * Set once when the class loads, true when os.name contains MAC in any case; it picks the button
   * order and the default-button styling.
   */
  private static boolean isMac = false;
  
  private int buttonSet;
  private OKButtonListener listener;
  /**
   * Lets the anonymous Runnable in the constructor reach the panel, since this inside it refers to
   * the Runnable.
   */
  private OKButtonPanel thisPanel;

  static {
    // Determine the Mac osx
    isMac = System.getProperty("os.name", "").toUpperCase().indexOf("MAC") >= 0;    
  }

  public OKButtonPanel(PelnoviaGUI mdGUI, OKButtonListener listener, int buttonSet) {
    this(mdGUI.getResources(), listener, buttonSet, DEFAULT_DEFAULT_ANSWER);
  }

  public OKButtonPanel(PelnoviaGUI mdGUI, OKButtonListener listener, int buttonSet, int defaultButton) {
    this(mdGUI.getResources(), listener, buttonSet, defaultButton);
  }
  
  /**
   * Uses an OK/Cancel set with the shared OK/Yes code as the default.
   */
  public OKButtonPanel(PelnoviaGUI mdGUI, OKButtonListener listener) {
    this(mdGUI.getResources(), listener, QUESTION_OK_CANCEL, DEFAULT_DEFAULT_ANSWER);
  }
  
  public OKButtonPanel(Resources resources, OKButtonListener listener) {
    this(resources, listener, QUESTION_OK_CANCEL, DEFAULT_DEFAULT_ANSWER);
  }
  
  /**
   * buttonSet decides which buttons exist and defaultButton which one is the default; an
   * unrecognised buttonSet falls back to a single OK button.
   */
  public OKButtonPanel(Resources resources, OKButtonListener listener, int buttonSet, int defaultButton) {
    super(new GridBagLayout());
    
    this.listener = listener;
    this.buttonSet = buttonSet;
    this.thisPanel = this;
    
    okAction = new MDAction(null, resources.strings().ok) {
      public void actionPerformed(ActionEvent evt) {
        okButtonPressed();
      }
    };
    yesAction = new MDAction(null, resources.strings().yes) {
      public void actionPerformed(ActionEvent evt) {
        yesButtonPressed();
      }
    };
    cancelAction = new MDAction(null, resources.strings().cancel) {
      public void actionPerformed(ActionEvent evt) {
        cancelButtonPressed();
      }
    };
    noAction = new MDAction(null, resources.strings().no) {
      public void actionPerformed(ActionEvent evt) {
        noButtonPressed();
      }
    };
    
    
    if(buttonSet == QUESTION_OK_CANCEL) { 
      // create the buttons
      okButton = new JButton(okAction);
      cancelButton = new JButton(cancelAction);
    } else if(buttonSet == QUESTION_YES_NO) { 
      yesButton = new JButton(yesAction);
      noButton = new JButton(noAction);
    } else if(buttonSet == QUESTION_YES_NO_CANCEL) {
      yesButton = new JButton(yesAction);
      noButton = new JButton(noAction);
      cancelButton = new JButton(cancelAction);
    } else {
      okButton = new JButton(okAction);
    }
    
    // A default code whose button is not in the set still yields an Answer here; setDefaultButton
    // later finds no button for it and binds nothing.
    defaultAnswer = Answer.answerForDefaultCode(defaultButton, buttonSet);
    
    // add a strut to keep the buttons off the left edge
    int x = 6; int y = 0;
    // The strut sits in column 6 and the buttons start at column 7, which leaves columns 0 to 5
    // for setExtraButtons on the left.
    add(Box.createHorizontalStrut(10), AwtUtil.getConstraints(x++, y, 1, 0, 1,1,false,false));
    // On the Mac the default button goes last, at the right; e.g. YES_NO_CANCEL with YES as
    // default puts Cancel at 7, No at 8 and Yes at 9, and the null OK is skipped.
    if(isMac) {
        switch(defaultAnswer) {
            case NO:
                defaultAction = noAction;
                addButtons(new JButton[]{cancelButton, okButton, yesButton, noButton}, x,y);
                break;
            case CANCEL:
                defaultAction = cancelAction;
                addButtons(new JButton[]{yesButton, okButton, noButton,  cancelButton}, x,y);
                break;
            case YES:
                defaultAction = yesAction;
                addButtons(new JButton[]{cancelButton, noButton, yesButton, okButton}, x,y);
                break;
            case OK:
                defaultAction = okAction;
                addButtons(new JButton[]{cancelButton, noButton, yesButton, okButton}, x,y);
                break;
            default:
                // something is wrong
        }
    } else {
        // Elsewhere the default button goes first, at the left, followed by the others.
        switch(defaultAnswer) {
        
            case NO:
                defaultAction = noAction;
                addButtons(new JButton[]{noButton, yesButton, okButton, cancelButton}, x,y);
                break;
            case CANCEL:
                defaultAction = cancelAction;
                addButtons(new JButton[]{cancelButton, yesButton, okButton, noButton}, x,y);
                break;
            case YES:
                defaultAction = yesAction;
                addButtons(new JButton[]{okButton, yesButton, noButton, cancelButton}, x,y);
                break;
            case OK:
                defaultAction = okAction;
                addButtons(new JButton[]{okButton, yesButton, noButton, cancelButton}, x,y);
                break;
            default:
                // something is wrong
        }
    }
    
    setOpaque(false);
    
    setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
    
    // Deferred because the panel has no root pane until its owner adds it to a window; if it still
    // has none when this runs, nothing is bound.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        setDefaultButton(thisPanel);
      }
    });
  }
  
  /**
   * Each handler reports a fixed code to whichever listener is set at the moment of the press.
   */
  private void cancelButtonPressed()  {    
     listener.buttonPressed(Answer.CANCEL.answerCode);
  }
  
  private void okButtonPressed()  {   
     listener.buttonPressed(Answer.OK.answerCode);
  }
  private void yesButtonPressed()  {  
     listener.buttonPressed(Answer.YES.answerCode);
  }
  private void noButtonPressed()  {  
     listener.buttonPressed(Answer.NO.answerCode);
  }
  
  /**
   * Fires the default action for Enter through the action fields, so an OK action replaced by
   * setOKAction is the one that runs.
   */
  private void fireDefaultAction(ActionEvent evt) {
      if(defaultAnswer == null) return;
     switch(defaultAnswer) {
        case NO:
            noAction.actionPerformed(evt);
            break;
        case CANCEL:
            cancelAction.actionPerformed(evt);
            break;
        case YES:
            yesAction.actionPerformed(evt);
            break;
        case OK:
            okAction.actionPerformed(evt);
            break;
        default:
            // something is wrong
      }
  }
  
  /**
   * Escape cancels only in sets that have a Cancel button; in OK-only and Yes/No sets it does
   * nothing.
   */
  private void fireCancelAction(ActionEvent evt) {
      switch(buttonSet) {
          case QUESTION_YES_NO_CANCEL:
          case QUESTION_OK_CANCEL:
              cancelAction.actionPerformed(evt);
              break;
          case QUESTION_YES_NO:
          case QUESTION_OK:
              break;
          default:
              // something is wrong
      }
  }

  // allow the user to enter additional components on the left side of the panel
  public void setExtraButtons(JComponent[] extraButtons) {
    for(int i=0;extraButtons!=null && i<extraButtons.length;i++) {
      JComponent extraButton = extraButtons[i];
      if(extraButton != null) {
        add(extraButton, GridC.getc(i, 0).insets(0, 0, 0, 10));
      }
    }
  }
  
  public void setListener(OKButtonListener newListener) {
    listener = newListener;
  }
  
  /**
   * A null entry uses up no column, so the buttons that exist sit in adjacent columns from x on,
   * each with 8 pixels of space on its left.
   */
  private void addButtons(JButton[] buttons, int x, int y) {
    for(int i=0;i<buttons.length;i++) {
        if(buttons[i] != null) {
            add(buttons[i], GridC.getc(x++, y).insets(0, 8, 0, 0));
        }
    } 
  }
  
  /**
   * Goes through the component's root pane, so it only takes effect once the component is inside a
   * window.
   */
  public void setDefaultButton(JComponent comp) {
      if(comp == null) return;
     this.setDefaultButton(comp.getRootPane());
  }
  
  /**
   * Makes the button for defaultAnswer the root pane's default and binds Enter and Escape on this
   * panel; it returns early with no bindings when the set lacks that button.
   */
  public void setDefaultButton(JRootPane rootPane) {
    if(rootPane == null) return;
    // make action for enter and escape
    
    JButton defaultButton = null;
    
    switch(defaultAnswer) {
        case NO:
            defaultButton = noButton;
            break;
        case CANCEL:
            defaultButton = cancelButton;
            break;
        case YES:
            defaultButton = yesButton;
            break;
        case OK:
            defaultButton = okButton;
            break;
        default:
            // something is wrong
    }
    
    if(defaultButton == null) return;
    
    rootPane.setDefaultButton(defaultButton);
    if(isMac) {
      defaultButton.setForeground(MDColors.getSingleton().defaultBackground);
    }
  
    // WHEN_FOCUSED binds the keys on this panel only, so they fire only while the panel itself has
    // keyboard focus; elsewhere in the window Enter reaches the root pane default button.
    registerKeyboardAction(this::fireDefaultAction, ENTER_ACTION, 
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
    
    registerKeyboardAction(this::fireCancelAction, ESCAPE_ACTION, 
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_FOCUSED);                        
  }
  private static final String ENTER_ACTION = "enter";
  private static final String ESCAPE_ACTION = "escape";
  
  
  public JButton getOKButton() {
    return okButton;
  }
  public JButton getYesButton() {
    return yesButton;
  }
  public JButton getNoButton() {
    return noButton;
  }
  public JButton getCancelButton() {
    return cancelButton;
  }
  
  /**
   * Removes every listener on the OK button, not only the old action, then installs the new
   * action, which is also what Enter fires when OK is the default.
   */
  public void setOKAction(MDAction newAction) {
    // remove the previous ActionListeners
    ActionListener[] list = okButton.getActionListeners();
    for(int i=0;i<list.length;i++) {
      okButton.removeActionListener(list[i]);
    }
    
    // replace the existing callback
    okAction = newAction;
    okButton.setAction(newAction);
  }
  
  /**
   * Lays out buttons the caller supplies in one row: the alternate button at the left, then a
   * strut holding all the horizontal weight to push the rest right, then Cancel before OK on the
   * Mac and OK before Cancel elsewhere; null buttons are left out.
   */
  public static JPanel getButtonPanel(final JButton okButton, final JButton cancelButton, final JButton alternateButton) {
    JPanel p = new JPanel(new GridBagLayout());
    p.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
    int x = 0;
    
    if(isMac) {
      if(alternateButton != null) {
        p.add(alternateButton, GridC.getc(x++, 0).insets(0, 0, 0, 8));
      }
      // fill
      p.add(Box.createHorizontalStrut(20), GridC.getc(x++, 0).wx(1));
      if(cancelButton != null) {
        p.add(cancelButton, GridC.getc(x++, 0).insets(0, 8, 0, 0));
      }
      if(okButton != null) {
        p.add(okButton, GridC.getc(x++, 0).insets(0, 8, 0, 0));
      }
    } else {
      if(alternateButton != null) {
        p.add(alternateButton, GridC.getc(x++, 0).insets(0, 0, 0, 8));
      }
      // fill
      p.add(Box.createHorizontalStrut(20), GridC.getc(x++, 0).wx(1));
      if(okButton != null) {
        p.add(okButton, GridC.getc(x++, 0).insets(0, 8, 0, 0));
      }
      if(cancelButton != null) {
        p.add(cancelButton, GridC.getc(x++, 0).insets(0, 8, 0, 0));
      }
    }
    return p;
  }
  
}
