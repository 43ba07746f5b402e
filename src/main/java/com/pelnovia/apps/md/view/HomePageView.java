package com.pelnovia.apps.md.view;

import com.zaltaria.pelnovia.model.AccountBook;

import javax.swing.JComponent;

/** 
 * Implement this class to provide a GUI view of account(s) or other data on the
 * Pelnovia homepage.
 */ 
public interface HomePageView {

  /**
   * ViewFactory keys views by this ID, and a later view with the same ID replaces an earlier one.
   */
  public String getID();
  
  public String toString(); // a human-readable name

  /** To be implemented by the extension and called by the framework. */ 
  public JComponent getGUIView(AccountBook book);

  public void setActive(boolean visible);

  public void refresh(); 

  /** Reset stored data so that when the account book is closed, no data 
      belonging to the account book is used. */
  public void reset();   

}
