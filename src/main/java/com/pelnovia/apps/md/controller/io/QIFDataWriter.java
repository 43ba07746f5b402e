/*
 * Exports a book's accounts as QIF text in UTF-8 with CRLF line endings. writeAccounts first sorts
 * every non-root account into three groups: categories, securities held under accounts the filter
 * matches, and the filtered remaining accounts. It then writes the account list, the categories
 * and the securities. For each account it writes a header, the register type, an optional
 * start-balance record and the filtered transactions in date order. writeBankTxn, writeInvestTxn
 * or writeOtherSide writes each transaction, and all three build records through line, format,
 * label and writeStatus; the filters are read only while writeAccounts runs.
 */
package com.pelnovia.apps.md.controller.io;

import com.zaltaria.pelnovia.model.AbstractTxn;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.AccountUtil;
import com.zaltaria.pelnovia.model.AcctFilter;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.zaltaria.pelnovia.model.InvestTxnType;
import com.zaltaria.pelnovia.model.ParentTxn;
import com.zaltaria.pelnovia.model.SplitTxn;
import com.zaltaria.pelnovia.model.TxnFilter;
import com.zaltaria.pelnovia.model.TxnUtil;
import com.zaltaria.util.DateUtil;
import com.pelnovia.apps.md.controller.AccountBookWrapper;
import com.pelnovia.apps.md.controller.StatusMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes the accounts of a book as a QIF file that QIFDataReader reads back into the same
 * balances: the account list (!Option:AutoSwitch), the categories (!Type:Cat), the securities
 * (!Type:Security), then for each account an !Account record and its register: an "Opening
 * Balance" record (a transfer to the account itself) for the start balance, then its transactions
 * by date. A transfer is written in both of its accounts, as Quicken does. Dates are written as
 * MM/DD/YYYY and amounts with '.' as the decimal point, in each account's currency.
 */
public class QIFDataWriter {

    /**
     * The output file, opened by FileOutputStream without append, so each call to writeAccounts
     * replaces its contents.
     */
    private final File file;
    /** The currency that amounts are written in where an account has none. */
    private final CurrencyType secCurr;
    private TxnFilter txnFilter = null;
    /**
     * Besides choosing accounts, this decides which securities are listed: a security is kept only
     * when its parent account matches.
     */
    private AcctFilter acctFilter = null;

    public QIFDataWriter(File file, CurrencyType secCurr) {
        this.file = file;
        this.secCurr = secCurr;
    }

    /** Only transactions that the filter contains are written; null writes all. */
    public void setTxnFilter(TxnFilter txnFilter) {
        this.txnFilter = txnFilter;
    }

    /** Only accounts that the filter matches are written; null writes all. */
    public void setAccountFilter(AcctFilter acctFilter) {
        this.acctFilter = acctFilter;
    }

    /**
     * The groups are collected before the file is opened, so an exception during grouping leaves
     * the file as it was. PrintWriter hides write errors, so checkError is the only point where
     * they become an IOException.
     */
    public void writeAccounts(AccountBookWrapper wrapper, StatusMonitor monitor) throws Exception {
        AccountBook book = wrapper.getBook();
        List<Account> accounts = new ArrayList<Account>();
        List<Account> categories = new ArrayList<Account>();
        // A LinkedHashSet keeps one entry per security even when several accounts hold it, in
        // first-seen order.
        Set<CurrencyType> securities = new LinkedHashSet<CurrencyType>();
        for (Account acct : AccountUtil.allMatchesForSearch(book, AcctFilter.ALL_ACCOUNTS_FILTER)) {
            Account.AccountType type = acct.getAccountType();
            if (type == Account.AccountType.ROOT) continue;
            // Categories bypass acctFilter: every category in the book is written whichever
            // accounts are chosen.
            if (type.isCategory()) {
                categories.add(acct);
            } else if (type == Account.AccountType.SECURITY) {
                Account parent = acct.getParentAccount();
                // A security with no parent account is kept only when there is no filter.
                if (acctFilter == null || (parent != null && acctFilter.matches(parent))) {
                    securities.add(acct.getCurrencyType());
                }
            } else if (acctFilter == null || acctFilter.matches(acct)) {
                accounts.add(acct);
            }
        }

        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            out.print("!Option:AutoSwitch\r\n");
            out.print("!Account\r\n");
            for (Account acct : accounts) {
                writeAccountHeader(out, acct);
            }
            // Only the account headers sit between the AutoSwitch option and its clearing; the
            // registers below repeat each header under their own !Account line.
            out.print("!Clear:AutoSwitch\r\n");

            if (!categories.isEmpty()) {
                out.print("!Type:Cat\r\n");
                for (Account cat : categories) {
                    line(out, 'N', cat.getFullAccountName());
                    String desc = cat.getAccountDescription();
                    if (desc != null && desc.trim().length() > 0) line(out, 'D', desc);
                    // Only INCOME is marked as income; every other category type is written as an
                    // expense.
                    out.print(cat.getAccountType() == Account.AccountType.INCOME ? "I\r\n" : "E\r\n");
                    out.print("^\r\n");
                }
            }

            // Each security gets its own !Type:Security header rather than one header for the
            // whole list.
            for (CurrencyType sec : securities) {
                out.print("!Type:Security\r\n");
                line(out, 'N', sec.getName());
                if (sec.getTickerSymbol().length() > 0) line(out, 'S', sec.getTickerSymbol());
                line(out, 'T', "Stock");
                out.print("^\r\n");
            }

            int count = 0;
            for (Account acct : accounts) {
                if (monitor != null) {
                    // The count is read before it is incremented, so with 4 accounts the monitor
                    // sees 0, 0.25, 0.5 and 0.75. Cancelling stops before the next account, but
                    // the file is still closed normally and progress is still set to 1.
                    monitor.setPercentComplete(count++ / (float) accounts.size());
                    if (monitor.isCanceled()) break;
                }
                out.print("!Account\r\n");
                writeAccountHeader(out, acct);
                boolean invest = acct.getAccountType() == Account.AccountType.INVESTMENT;
                out.print("!Type:" + qifType(acct) + "\r\n");

                List<AbstractTxn> txns = new ArrayList<AbstractTxn>();
                for (AbstractTxn txn : book.getTransactionSet().getTxnsForAccount(acct)) {
                    // Null entries from the transaction set are dropped before sorting, so the
                    // comparator never sees null.
                    if (txn != null && (txnFilter == null || txnFilter.containsTxn(txn))) txns.add(txn);
                }
                // Same-day transactions are ordered by when they were entered, which keeps the
                // register order stable between exports.
                txns.sort(Comparator.comparingInt(AbstractTxn::getDateInt).thenComparingLong(AbstractTxn::getDateEntered));

                long startBal = acct.getStartBalance();
                if (startBal != 0) {
                    // Because the list is already sorted, the first element is the earliest
                    // transaction, so the opening balance is dated no later than any transaction.
                    // An empty register uses DateUtil.getStrippedDateInt instead.
                    int date = txns.isEmpty() ? DateUtil.getStrippedDateInt() : txns.get(0).getDateInt();
                    line(out, 'D', formatDate(date));
                    if (invest) line(out, 'N', "Cash");
                    line(out, 'T', format(acct, startBal));
                    line(out, 'P', "Opening Balance");
                    // The category is the account's own bracketed name, which marks the record as
                    // the start balance rather than a transfer elsewhere.
                    line(out, 'L', "[" + acct.getFullAccountName() + "]");
                    out.print("^\r\n");
                }

                for (AbstractTxn txn : txns) {
                    if (txn instanceof ParentTxn) {
                        ParentTxn ptxn = (ParentTxn) txn;
                        // BANK-typed entries in an investment account are plain cash movements and
                        // take the bank path with invest set.
                        if (invest && ptxn.getInvestTxnType() != InvestTxnType.BANK) {
                            writeInvestTxn(out, acct, ptxn);
                        } else {
                            writeBankTxn(out, acct, ptxn, invest);
                        }
                    } else if (txn instanceof SplitTxn) {
                        // A split in this account belongs to another account's transaction, so it
                        // is written as the receiving side of a transfer.
                        writeOtherSide(out, acct, (SplitTxn) txn, invest);
                    }
                }
            }
            if (out.checkError()) throw new IOException("Error writing " + file);
        }
        if (monitor != null) monitor.setPercentComplete(1f);
    }

    private void writeAccountHeader(PrintWriter out, Account acct) {
        line(out, 'N', acct.getFullAccountName());
        line(out, 'T', qifType(acct));
        String desc = acct.getAccountDescription();
        if (desc != null && desc.trim().length() > 0) line(out, 'D', desc);
        out.print("^\r\n");
    }

    /**
     * Any account type not listed here falls back to "Bank".
     */
    private static String qifType(Account acct) {
        switch (acct.getAccountType()) {
            case CREDIT_CARD: return "CCard";
            case INVESTMENT: return "Invst";
            case ASSET: return "Oth A";
            case LIABILITY:
            case LOAN: return "Oth L";
            default: return "Bank";
        }
    }

    /** A transaction of the account itself, with its category or splits. */
    private void writeBankTxn(PrintWriter out, Account acct, ParentTxn ptxn, boolean invest) {
        int splitCount = ptxn.getSplitCount();
        SplitTxn only = splitCount == 1 ? ptxn.getSplit(0) : null;
        // A single split means a category or a one-line transfer. It counts as a simple transfer
        // only when that split's account is not a category.
        boolean simpleTransfer = only != null && !only.getAccount().getAccountType().isCategory();
        line(out, 'D', formatDate(ptxn.getDateInt()));
        if (invest) {
            // cash into or out of an investment account
            String action = simpleTransfer ? (ptxn.getValue() < 0 ? "XOut" : "XIn") : "Cash";
            line(out, 'N', action);
            line(out, 'T', format(acct, simpleTransfer ? Math.abs(ptxn.getValue()) : ptxn.getValue()));
        } else {
            line(out, 'T', format(acct, ptxn.getValue()));
            if (ptxn.getCheckNumber().length() > 0) line(out, 'N', ptxn.getCheckNumber());
        }
        writeStatus(out, ptxn.getClearedStatus());
        if (ptxn.getDescription().length() > 0) line(out, 'P', ptxn.getDescription());
        if (ptxn.getMemo().length() > 0) line(out, 'M', ptxn.getMemo());
        if (only != null) {
            line(out, 'L', label(only.getAccount()));
            // In an investment account a transfer also repeats its absolute amount on a '$' line
            // after the L line.
            if (invest && simpleTransfer) line(out, '$', format(acct, Math.abs(ptxn.getValue())));
        } else {
            // With zero or several splits, each split writes an S, an optional E and a $ line.
            // With zero splits, only the amount and no category is written.
            for (int i = 0; i < splitCount; i++) {
                SplitTxn split = ptxn.getSplit(i);
                line(out, 'S', label(split.getAccount()));
                String desc = split.getDescription();
                // A split description equal to the transaction's is left out, so it is not
                // repeated on every split.
                if (desc.length() > 0 && !desc.equals(ptxn.getDescription())) line(out, 'E', desc);
                // Split amounts use getParentAmount, formatted in this account's currency like the
                // T line.
                line(out, '$', format(acct, split.getParentAmount()));
            }
        }
        out.print("^\r\n");
    }

    /** A split of another account's transaction that goes into this account: a transfer from there. */
    private void writeOtherSide(PrintWriter out, Account acct, SplitTxn split, boolean invest) {
        ParentTxn ptxn = split.getParentTxn();
        long amount = split.getValue();
        line(out, 'D', formatDate(ptxn.getDateInt()));
        if (invest) {
            line(out, 'N', amount < 0 ? "XOut" : "XIn");
            line(out, 'T', format(acct, Math.abs(amount)));
        } else {
            line(out, 'T', format(acct, amount));
            if (ptxn.getCheckNumber().length() > 0) line(out, 'N', ptxn.getCheckNumber());
        }
        // The cleared status comes from the split, which is this account's side, not from the
        // parent transaction.
        writeStatus(out, split.getClearedStatus());
        if (ptxn.getDescription().length() > 0) line(out, 'P', ptxn.getDescription());
        if (ptxn.getMemo().length() > 0) line(out, 'M', ptxn.getMemo());
        // The transaction's own account is named through label, so it is bracketed unless it is a
        // category.
        line(out, 'L', label(ptxn.getAccount()));
        if (invest) line(out, '$', format(acct, Math.abs(amount)));
        out.print("^\r\n");
    }

    /** An investment transaction, by its parts (security, commission, transfer, income or expense). */
    private void writeInvestTxn(PrintWriter out, Account acct, ParentTxn ptxn) {
        InvestTxnType type = ptxn.getInvestTxnType();
        SplitTxn secSplit = TxnUtil.getSecurityPart(ptxn);
        SplitTxn feeSplit = TxnUtil.getCommissionPart(ptxn);
        SplitTxn xfrSplit = TxnUtil.getXfrPart(ptxn);
        SplitTxn incSplit = TxnUtil.getIncomePart(ptxn);
        SplitTxn expSplit = TxnUtil.getExpensePart(ptxn);
        // When the expense part is the commission split itself, it is dropped so the fee is not
        // also shown as a category.
        if (expSplit == feeSplit) expSplit = null;
        // MISCEXP prefers the expense part; every other type prefers the income part and falls
        // back to the expense part.
        SplitTxn catSplit = type == InvestTxnType.MISCEXP ? (expSplit != null ? expSplit : incSplit)
                                                          : (incSplit != null ? incSplit : expSplit);

        // The commission's parent amount is negated, so the fee is subtracted or added below
        // according to the action.
        long fee = feeSplit == null ? 0 : -feeSplit.getParentAmount();
        long secCash = secSplit == null ? 0 : Math.abs(secSplit.getParentAmount());
        long shares = secSplit == null ? 0 : Math.abs(secSplit.getValue());
        long amount;
        String action;
        boolean xfr = xfrSplit != null;
        switch (type) {
            case BUY:
            case BUY_XFER:
                // BuyX is written only when the type is BUY_XFER and a transfer part exists;
                // otherwise the record is a plain Buy.
                action = xfr && type == InvestTxnType.BUY_XFER ? "BuyX" : "Buy";
                // Buying costs the securities plus the fee: a security part of 10000 with a 500
                // fee writes T10500, while selling the same writes T9500.
                amount = secCash + fee;
                break;
            case SELL:
            case SELL_XFER:
                action = xfr && type == InvestTxnType.SELL_XFER ? "SellX" : "Sell";
                amount = secCash - fee;
                break;
            case SHORT:
                action = "ShtSell";
                amount = secCash - fee;
                break;
            case COVER:
                action = "CvrShrt";
                amount = secCash + fee;
                break;
            case DIVIDEND_REINVEST:
                action = "ReinvDiv";
                amount = secCash + fee;
                break;
            case DIVIDEND:
            case DIVIDENDXFR:
                action = xfr && type == InvestTxnType.DIVIDENDXFR ? "DivX" : "Div";
                amount = catSplit == null ? 0 : Math.abs(catSplit.getParentAmount());
                break;
            case MISCINC:
                action = "MiscInc";
                amount = catSplit == null ? 0 : Math.abs(catSplit.getParentAmount());
                break;
            case MISCEXP:
                action = "MiscExp";
                amount = catSplit == null ? 0 : Math.abs(catSplit.getParentAmount());
                break;
            default:
                // Any other investment type is written as a cash record, with invest set.
                writeBankTxn(out, acct, ptxn, true);
                return;
        }
        // Only BuyX, SellX and DivX end in X, and each needs xfrSplit, so xfrSplit is non-null
        // wherever xAction is true.
        boolean xAction = action.endsWith("X");

        line(out, 'D', formatDate(ptxn.getDateInt()));
        line(out, 'N', action);
        if (secSplit != null) {
            CurrencyType sec = secSplit.getAccount().getCurrencyType();
            line(out, 'Y', sec.getName());
            if (shares != 0) {
                // The price is cash divided by shares, each converted by its own currency. For
                // example, 100.0 for 8.0 shares gives 12.5, which is rounded half-up to 6 places
                // with trailing zeros stripped. Zero shares skip this, which avoids dividing by
                // zero.
                double price = acct.getCurrencyType().getDoubleValue(secCash) / sec.getDoubleValue(shares);
                line(out, 'I', BigDecimal.valueOf(price).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
                line(out, 'Q', sec.format(shares, '.'));
            }
        }
        line(out, 'T', format(acct, amount));
        if (fee != 0) line(out, 'O', format(acct, fee));
        writeStatus(out, ptxn.getClearedStatus());
        if (ptxn.getDescription().length() > 0) line(out, 'P', ptxn.getDescription());
        if (ptxn.getMemo().length() > 0) line(out, 'M', ptxn.getMemo());
        // Only dividend and miscellaneous types name a category; buys, sells, shorts and covers
        // never write one even when catSplit is set.
        String category = catSplit != null && (type == InvestTxnType.DIVIDEND || type == InvestTxnType.DIVIDENDXFR
                                               || type == InvestTxnType.DIVIDEND_REINVEST
                                               || type == InvestTxnType.MISCINC || type == InvestTxnType.MISCEXP)
            ? catSplit.getAccount().getFullAccountName() : null;
        if (xAction) {
            String xfrLabel = "[" + xfrSplit.getAccount().getFullAccountName() + "]";
            // When a record has both a category and a transfer, they share one L line, separated
            // by '|'.
            line(out, 'L', category != null ? category + "|" + xfrLabel : xfrLabel);
            line(out, '$', format(acct, Math.abs(xfrSplit.getParentAmount())));
        } else if (category != null) {
            line(out, 'L', category);
        }
        out.print("^\r\n");
    }

    /**
     * Statuses other than CLEARED and RECONCILING write no C line.
     */
    private static void writeStatus(PrintWriter out, AbstractTxn.ClearedStatus status) {
        if (status == AbstractTxn.ClearedStatus.CLEARED) {
            out.print("CX\r\n");
        } else if (status == AbstractTxn.ClearedStatus.RECONCILING) {
            out.print("C*\r\n");
        }
    }

    /** A category by its full name; any other account as a transfer, "[full name]". */
    private static String label(Account acct) {
        if (acct.getAccountType().isCategory()) return acct.getFullAccountName();
        return "[" + acct.getFullAccountName() + "]";
    }

    /**
     * secCurr is used only when the account has no currency, and the decimal point is always '.'.
     */
    private String format(Account acct, long amount) {
        CurrencyType curr = acct.getCurrencyType();
        if (curr == null) curr = secCurr;
        return curr.format(amount, '.');
    }

    private static String formatDate(int date) {
        // The date int packs year*10000 + month*100 + day, which integer division and remainder
        // split back into MM/DD/YYYY.
        return String.format("%02d/%02d/%04d", (date / 100) % 100, date % 100, date / 10000);
    }

    /**
     * CR and LF inside a value become spaces, so text cannot break a record across lines; null is
     * written as an empty value after the code.
     */
    private static void line(PrintWriter out, char code, String value) {
        out.print(code);
        out.print(value == null ? "" : value.replace('\r', ' ').replace('\n', ' '));
        out.print("\r\n");
    }
}
