/*
 * Lists the balance kinds a user can pick for display, each pairing a resource key for its label
 * with a config key, and converts between them and the model's Account.BalanceType. The two
 * conversion methods are inverses for all five constants: BALANCE goes out as NORMAL through the
 * default branch, and NORMAL comes back as BALANCE the same way.
 */
package com.pelnovia.apps.md.controller;

import com.zaltaria.pelnovia.model.Account;
import com.pelnovia.apps.md.view.resources.DisplayableObject;

public enum BalanceType implements DisplayableObject {
  CURRENT_BALANCE     ("rec_curr_bal",        "current"),
  BALANCE             ("balance",             "future"),
  CLEARED_BALANCE     ("cleared_balance",     "cleared"),
  CONFIRMED_BALANCE   ("confirmed_balance",   "confirmed"),
  UNCONFIRMED_TOTAL   ("unconfirmed_total",   "unconfirmed");
  
  /**
   * Key used to look up the localized label for this balance kind.
   */
  private final String _resourceKey;
  /**
   * Short key for this balance kind, distinct from the resource key.
   */
  private final String _configKey;

  private BalanceType(String resourceKey, String configKey) {
    _resourceKey = resourceKey;
    _configKey = configKey;
  }
  
  public String getResourceKey() {
    return _resourceKey;
  }
  
  public String getConfigKey() {
    return _configKey;
  }
  
  public static final BalanceType DEFAULT = CURRENT_BALANCE;
  
  /**
   * Matches on ordinal, so stored ints depend on declaration order: 1 gives BALANCE, 4 gives
   * UNCONFIRMED_TOTAL, and any value outside 0 to 4, such as -1 or 7, falls back to
   * CURRENT_BALANCE.
   */
  public static BalanceType fromInt(int value) {
    for (BalanceType type : BalanceType.values()) {
      if (type.ordinal() == value) {
        return type;
      }
    }
    return DEFAULT;
  }

  public Account.BalanceType standardBalanceType() {
    switch (this) {
      case CURRENT_BALANCE:
        return Account.BalanceType.CURRENT;
      case CLEARED_BALANCE:
        return Account.BalanceType.CLEARED;
      case CONFIRMED_BALANCE:
        return Account.BalanceType.CONFIRMED;
      case UNCONFIRMED_TOTAL:
        return Account.BalanceType.UNCONFIRMED;
      // Only BALANCE reaches here, since the other four constants have their own cases.
      default:
        return Account.BalanceType.NORMAL;
    }
  }

  // convert standard type to BalanceType
  public static BalanceType fromStandardBalanceType(Account.BalanceType balType) {
    // Switching on a null argument throws NullPointerException.
    switch (balType) {
      case CURRENT:
        return CURRENT_BALANCE;
      case CLEARED:
        return CLEARED_BALANCE;
      case CONFIRMED:
        return CONFIRMED_BALANCE;
      case UNCONFIRMED:
        return UNCONFIRMED_TOTAL;
      // NORMAL and any model type not listed above come back as BALANCE.
      default:
        return BALANCE;
    }
  }

}
