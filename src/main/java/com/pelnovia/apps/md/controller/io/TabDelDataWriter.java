package com.pelnovia.apps.md.controller.io;

import com.zaltaria.pelnovia.model.AbstractTxn;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.AccountUtil;
import com.zaltaria.pelnovia.model.AcctFilter;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.zaltaria.pelnovia.model.ParentTxn;
import com.zaltaria.pelnovia.model.SplitTxn;
import com.zaltaria.pelnovia.model.TxnFilter;
import com.pelnovia.apps.md.controller.AccountBookWrapper;
import com.pelnovia.apps.md.controller.StatusMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Writes the transactions of a book as tab-delimited text (UTF-8): a header line, then for each
 * account the filter matches, each of its transactions on one line (account, date as YYYY-MM-DD,
 * check number, description, category, memo, cleared status, amount). A transaction with several
 * splits is followed by one line per split, with the split's category, description and amount.
 * The other side of a transaction (a split in the account) is one line with the transaction's
 * account as its category and the amount as the account sees it.
 */
public class TabDelDataWriter {

    private final File file;
    private TxnFilter txnFilter = null;
    private AcctFilter acctFilter = null;

    public TabDelDataWriter(File file) {
        this.file = file;
    }

    /** Only transactions that the filter contains are written; null writes all. */
    public void setTxnFilter(TxnFilter txnFilter) {
        this.txnFilter = txnFilter;
    }

    /** Only transactions of accounts that the filter matches are written; null writes all. */
    public void setAccountFilter(AcctFilter acctFilter) {
        this.acctFilter = acctFilter;
    }

    /**
     * Only the root is skipped, so category accounts are listed too, each with its own
     * transactions. A cancel stops before the next account and keeps the rows already written.
     */
    public void writeAccounts(AccountBookWrapper wrapper, StatusMonitor monitor) throws Exception {
        AccountBook book = wrapper.getBook();
        List<Account> accounts = new ArrayList<Account>();
        for (Account acct : AccountUtil.allMatchesForSearch(book, AcctFilter.ALL_ACCOUNTS_FILTER)) {
            if (acct.getAccountType() == Account.AccountType.ROOT) continue;
            if (acctFilter == null || acctFilter.matches(acct)) accounts.add(acct);
        }
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            row(out, "Account", "Date", "Check#", "Description", "Category", "Memo", "Status", "Amount");
            int count = 0;
            for (Account acct : accounts) {
                if (monitor != null) {
                    monitor.setPercentComplete(count++ / (float) accounts.size());
                    if (monitor.isCanceled()) break;
                }
                List<AbstractTxn> txns = new ArrayList<AbstractTxn>();
                for (AbstractTxn txn : book.getTransactionSet().getTxnsForAccount(acct)) {
                    if (txnFilter == null || txnFilter.containsTxn(txn)) {
                        txns.add(txn);
                    }
                }
                // The sort is by date, then by the time entered, which keeps the order of entry on
                // the same day.
                txns.sort(Comparator.comparingInt(AbstractTxn::getDateInt).thenComparingLong(AbstractTxn::getDateEntered));
                // Every amount in an account's rows uses that account's own currency.
                CurrencyType curr = acct.getCurrencyType();
                for (AbstractTxn txn : txns) {
                    // A split held by this account is one row. Its category is the account of the
                    // transaction that holds it, and its amount is the split's own value.
                    if (txn instanceof SplitTxn) {
                        ParentTxn parent = txn.getParentTxn();
                        row(out, acct.getFullAccountName(), formatDate(txn.getDateInt()), txn.getCheckNumber(),
                            txn.getDescription(), parent.getAccount().getFullAccountName(), parent.getMemo(),
                            String.valueOf(txn.getClearedStatus().getCharacter()).trim(), curr.format(txn.getValue(), '.'));
                        continue;
                    }
                    ParentTxn ptxn = (ParentTxn) txn;
                    int n = ptxn.getSplitCount();
                    // The category is filled only for exactly one split. With several, it is left
                    // empty and one row per split follows. With none, the row has no category and
                    // no split rows.
                    String category = n == 1 ? ptxn.getSplit(0).getAccount().getFullAccountName() : "";
                    row(out, acct.getFullAccountName(), formatDate(ptxn.getDateInt()), ptxn.getCheckNumber(),
                        ptxn.getDescription(), category, ptxn.getMemo(),
                        String.valueOf(ptxn.getClearedStatus().getCharacter()).trim(),
                        curr.format(ptxn.getValue(), '.'));
                    if (n > 1) {
                        for (int i = 0; i < n; i++) {
                            SplitTxn split = ptxn.getSplit(i);
                            // Split rows leave account, date and status empty, so they read as
                            // parts of the row above.
                            row(out, "", "", "", split.getDescription(), split.getAccount().getFullAccountName(),
                                "", "", curr.format(split.getParentAmount(), '.'));
                        }
                    }
                }
            }
            if (out.checkError()) throw new IOException("Error writing " + file);
        }
        if (monitor != null) monitor.setPercentComplete(1f);
    }

    private static String formatDate(int date) {
        // YYYYMMDD as an int becomes YYYY-MM-DD.
        return String.format("%04d-%02d-%02d", date / 10000, (date / 100) % 100, date % 100);
    }

    private static void row(PrintWriter out, String... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) sb.append('\t');
            String f = fields[i] == null ? "" : fields[i];
            // Tabs, CR and LF in a field become spaces, so each field stays one column and each
            // row stays one line. Null fields are written empty.
            sb.append(f.replace('\t', ' ').replace('\r', ' ').replace('\n', ' '));
        }
        out.print(sb.append("\r\n"));
    }
}
