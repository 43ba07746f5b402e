package com.pelnovia.apps.md.controller;

import com.zaltaria.pelnovia.model.AbstractTxn;
import com.zaltaria.pelnovia.model.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The selection a context menu was opened on: the selected transactions and accounts. Extensions
 * get it in FeatureModule.getActionsForContext and their scripts as pelnovia_action_context.
 */
public class MDActionContext {

    private final List<AbstractTxn> transactions;
    private final List<Account> accounts;

    /**
     * @param transactions the selected transactions, may be null for none
     * @param accounts the selected accounts, may be null for none
     */
    public MDActionContext(List<? extends AbstractTxn> transactions, List<Account> accounts) {
        // The lists are copied, then wrapped, so later changes to the caller's lists don't show
        // here, and the getters' lists throw on any change. The copy also turns a List<? extends
        // AbstractTxn> into a List<AbstractTxn>.
        this.transactions = Collections.unmodifiableList(transactions == null ? new ArrayList<>() : new ArrayList<>(transactions));
        this.accounts = Collections.unmodifiableList(accounts == null ? new ArrayList<>() : new ArrayList<>(accounts));
    }

    /** The selected transactions; empty if none. */
    public List<AbstractTxn> getTransactions() {
        return transactions;
    }

    /** The selected accounts; empty if none. */
    public List<Account> getAccounts() {
        return accounts;
    }
}
