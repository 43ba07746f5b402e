/*
 * Keeps the home page views in two maps keyed by view ID: internal views built here and external
 * views supplied by Main. The constructor fills both maps, and viewListModified rebuilds them when
 * the list of views changes. Lookups by ID check internal views first. goneAway resets every view
 * so that none keeps data from a closed account book.
 */
package com.pelnovia.apps.md.view;

import com.zaltaria.pelnovia.model.Account;
import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.controller.ViewListener;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.homepage.BudgetBarsView;
import com.pelnovia.apps.md.view.gui.homepage.CalendarView;
import com.pelnovia.apps.md.view.gui.homepage.ExchangeRateView;
import com.pelnovia.apps.md.view.gui.homepage.ExpenseGraphView;
import com.pelnovia.apps.md.view.gui.homepage.GenericAccountView;
import com.pelnovia.apps.md.view.gui.homepage.NetWorthView;
import com.pelnovia.apps.md.view.gui.homepage.ReminderView;
import com.pelnovia.apps.md.view.gui.homepage.ShortcutView;
import com.pelnovia.apps.md.view.gui.homepage.StockPricesView;
import com.pelnovia.apps.md.view.gui.homepage.VersionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 
 * Creates and stores home page views and maps them to their IDs.
 */ 
public class ViewFactory implements ViewListener {

  private Main main;
  private PelnoviaGUI mdGUI;
  /**
   * Replaced as a whole at the end of each reload, so readers never see a half-filled map.
   */
  private HashMap<String, HomePageView> externalViews = new HashMap<String, HomePageView>();
  /**
   * Unlike externalViews, this map is added to in place on reload; a view whose ID is already
   * present replaces the earlier entry.
   */
  private HashMap<String, HomePageView> internalViews = new HashMap<String, HomePageView>();
  
  public ViewFactory(Main main, PelnoviaGUI mdGUI) {
    this.main = main;
    this.mdGUI = mdGUI;
    // Views are loaded during construction, so main must already be able to supply its external
    // views and source information.
    reloadViews(); 
  }

  public void addInternalView(HomePageView v) {
    // A null view is ignored; a view with an existing ID replaces the earlier one.
    if (v == null) return;
    internalViews.put(v.getID(), v);
  }
  
  private void reloadViews() {
    HashMap<String, HomePageView> viewTable = new HashMap<String, HomePageView>();
    for (HomePageView v: main.getExternalViews()) {
      // If two external views share an ID, the later one in Main's list wins.
      viewTable.put(v.getID(), v);
    }
    addInternalView(new CalendarView(mdGUI));
    // The exchange-rate view is built only when multi-currency is enabled.
    if (main.getSourceInformation().getMultiCurrencyEnabled()) {
      addInternalView(new ExchangeRateView(mdGUI));
    }
    addInternalView(new StockPricesView(mdGUI));
    addInternalView(new NetWorthView(mdGUI));
    addInternalView(new ReminderView(mdGUI));
    addInternalView(new ShortcutView(mdGUI));
    // Six account-type views share one class; each gets its own ID, account type and three key
    // strings.
    addInternalView(new GenericAccountView(mdGUI, "internal.bank_accts", Account.AccountType.BANK, "home_bank_balances", "gui.home.bank_bal_type", "gui.home.bank_expanded"));
    addInternalView(new GenericAccountView(mdGUI, "internal.cc_accts", Account.AccountType.CREDIT_CARD, "home_cc_balances", "gui.home.cc_bal_type", "gui.home.cc_expanded"));
    addInternalView(new GenericAccountView(mdGUI, "internal.invst_accts", Account.AccountType.INVESTMENT, "home_invst_balances", "gui.home.invst_bal_type", "gui.home.invst_expanded"));
    addInternalView(new GenericAccountView(mdGUI, "internal.asset_accts", Account.AccountType.ASSET, "home_asset_balances", "gui.home.asset_bal_type", "gui.home.asset_expanded"));
    addInternalView(new GenericAccountView(mdGUI, "internal.liability_accts", Account.AccountType.LIABILITY, "home_liability_balances", "gui.home.liability_bal_type", "gui.home.liability_expanded"));
    addInternalView(new GenericAccountView(mdGUI, "internal.loan_accts", Account.AccountType.LOAN, "home_loan_balances", "gui.home.loan_bal_type", "gui.home.loan_expanded"));
    addInternalView(new ExpenseGraphView(mdGUI));
    addInternalView(new BudgetBarsView(mdGUI));
    // The version view needs both extensions and updates to be enabled.
    if (main.getSourceInformation().getExtensionsEnabled() && main.getSourceInformation().getUpdatesEnabled()) {
      addInternalView(new VersionView(mdGUI));
    }
    externalViews = viewTable;
  }
  
  
  /** Get all IDs and views */
  public List<HomePageView> getAllViews() {
    // Internal views come before external ones; the order within each group follows HashMap
    // iteration and is unspecified.
    ArrayList<HomePageView> allViews = new ArrayList<HomePageView>();
    for (HomePageView v: internalViews.values()) {
      allViews.add(v);
    }
    for (HomePageView v: externalViews.values()) {
      allViews.add(v);
    }
    return allViews;
  }

  /**
   * @return the view for the specified ID
   */
  public HomePageView viewForID(String id) {
    if (id == null) return null;
    // Internal views are checked first, so this never returns an external view that shares an ID
    // with an internal one.
    HomePageView result = internalViews.get(id);
    if (result != null) return result;
    return externalViews.get(id);
  }

  private void reset() {
    // Iterates over a copy so that a reset which changes the map cannot disturb the loop. Each
    // reset is wrapped so that a failing view is logged to standard error and the rest are still
    // reset.
    for (HomePageView v: new ArrayList<HomePageView>(internalViews.values())) {
      try {
        v.reset();
      } catch (Throwable t) {
        System.err.println("error resetting internal summary view: " + v + ": " + t);
        t.printStackTrace(System.err);
      }
    }
    for (HomePageView v: new ArrayList<HomePageView>(externalViews.values())) {
      try {
        v.reset();
      } catch (Throwable t) {
        System.err.println("error resetting extension summary view: " + v + ": " + t);
        t.printStackTrace(System.err);
      }
    }

  }
  
  /** Call reset on all the view objects */
  public void goneAway() {
    reset();
  }

  @Override
  public void viewListModified() {
    reloadViews();
  }

}
