package com.pelnovia.apps.md.controller.io;

import com.zaltaria.pelnovia.model.AbstractTxn;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.AccountUtil;
import com.zaltaria.pelnovia.model.AcctFilter;
import com.zaltaria.pelnovia.model.CurrencyTable;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.zaltaria.pelnovia.model.CurrencyUtil;
import com.zaltaria.pelnovia.model.InvestFields;
import com.zaltaria.pelnovia.model.InvestTxnType;
import com.zaltaria.pelnovia.model.Legacy;
import com.zaltaria.pelnovia.model.ParentTxn;
import com.zaltaria.pelnovia.model.SplitTxn;
import com.zaltaria.util.DateUtil;
import com.zaltaria.util.StringUtils;
import com.pelnovia.apps.md.controller.Common;
import com.pelnovia.apps.md.controller.StatusMonitor;
import com.pelnovia.apps.md.controller.fileimport.FileImporter;
import com.pelnovia.apps.md.view.PelnoviaUI;
import com.pelnovia.apps.md.view.resources.Resources;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Reads a QIF (Quicken Interchange Format) file into an account book.
 * <p>
 * Sections: !Account (names the account that the following transactions belong to; under
 * !Option:AutoSwitch the !Account records only list accounts), !Type:Cat (categories, I for income
 * and E for expense), !Type:Security (N name, S ticker), and the transaction sections !Type:Bank,
 * Cash, CCard, Oth A, Oth L and Invst. Other sections are skipped. Records end with "^".
 * <p>
 * Transaction fields: D date, T/U amount, P payee, M memo, N check number (the action in
 * investment records), C cleared status (* or c: reconciling; X or R: cleared), L category,
 * "[account]" for a transfer, S/E/$ split category, memo and amount. Investment records also have
 * Y security, I price, Q shares, O commission and $ the amount transferred.
 * <p>
 * In QIF_MODE_TRANSFER with an account given, every transaction goes into that account. Otherwise
 * transactions go to the account named by the last !Account record, else to the given account,
 * else to a new account named after the file. Missing accounts, categories and securities are
 * created. A transfer appears in a QIF file once in each of its two accounts; the second copy is
 * recognised (same accounts, date and amount) and not imported again. A transfer to the account
 * itself (Quicken's "Opening Balance" record) sets the account's start balance.
 */
public class QIFDataReader {

    private final AccountBook book;
    private final File file;
    private final PelnoviaUI ui;
    private final char dec;
    private final CurrencyType currency;
    private final Account targetAccount;
    private final byte importMode;
    private final boolean acctsOnly;
    private final byte dateFormat;
    private final Resources rsrcs;
    private String commissionAcctStr = null;

    /**
     * Set at the start of each readTransactions, from dateFormat or from the guess; parseDate
     * reads it.
     */
    private byte effectiveDateFormat = Common.QIF_FORMAT_MMDDYY;
    private boolean autoSwitch = false;
    /**
     * Where transaction records go. It is set by !Account records outside AutoSwitch, or by the
     * first record that needs an account created from the file name.
     */
    private Account currentAccount = null;
    /**
     * True until the first record after a section header has been processed. Only the "Opening
     * Balance" payee rule uses it.
     */
    private boolean firstRecordInSection = true;
    /**
     * Only accounts in this set may get a type or description from a later !Account record.
     * Accounts already in the book keep theirs.
     */
    private final Set<Account> createdAccounts = new HashSet<Account>();
    /**
     * Transfer halves imported so far, waiting for their copy from the other account.
     */
    private final List<PendingLeg> pendingLegs = new ArrayList<PendingLeg>();
    private int importedCount = 0;
    private int skippedCount = 0;

    public QIFDataReader(AccountBook book, File file, PelnoviaUI ui, char dec, CurrencyType currency,
                         Account account, byte importMode, boolean acctsOnly, byte dateFormat, Resources rsrcs) {
        this.book = book;
        this.file = file;
        this.ui = ui;
        this.dec = dec;
        // A null currency means the book's base currency. New accounts and categories are created
        // in it.
        this.currency = currency != null ? currency : book.getCurrencies().getBaseType();
        this.targetAccount = account;
        this.importMode = importMode;
        this.acctsOnly = acctsOnly;
        this.dateFormat = dateFormat;
        this.rsrcs = rsrcs;
    }

    public QIFDataReader(AccountBook book, File file, PelnoviaUI ui, char dec, CurrencyType currency,
                         byte importMode, boolean acctsOnly, byte dateFormat, Resources rsrcs) {
        this(book, file, ui, dec, currency, null, importMode, acctsOnly, dateFormat, rsrcs);
    }

    /** The full name of the expense category that investment commissions (O) go to. */
    public void setCommissionAcctStr(String commissionAcctStr) {
        this.commissionAcctStr = commissionAcctStr;
    }

    /** Reads the whole file into the book. */
    public void readTransactions(StatusMonitor monitor) throws Exception {
        // Splits on CRLF, CR or LF, so line endings from any platform read the same.
        List<String> lines = Arrays.asList(FileImporter.readText(file).split("\r\n|\r|\n"));
        // The guess needs the whole file, so it is made before any record is parsed.
        effectiveDateFormat = dateFormat == Common.QIF_FORMAT_AUTO ? guessDateFormat(lines) : dateFormat;

        boolean recalc = book.getRecalcBalances();
        // Recalculation is off while transactions are added. The previous setting is restored even
        // if the import fails.
        book.setRecalcBalances(false);
        try {
            String section = null;
            List<String> record = new ArrayList<String>();
            int n = lines.size();
            for (int i = 0; i < n; i++) {
                // Progress and cancel are checked every 200 lines. A cancel stops reading, but
                // everything already imported stays, and the record being collected is still
                // processed after the loop.
                if (monitor != null && i % 200 == 0) {
                    monitor.setPercentComplete(i / (float) n);
                    if (monitor.isCanceled()) break;
                }
                String line = lines.get(i).trim();
                if (line.length() == 0) continue;
                if (line.charAt(0) == '!') {
                    // A header ends a record that had no closing ^.
                    if (!record.isEmpty()) processRecord(section, record);
                    record.clear();
                    String header = line.toLowerCase(Locale.ROOT);
                    if (header.startsWith("!option:autoswitch")) {
                        autoSwitch = true;
                    } else if (header.startsWith("!clear:autoswitch")) {
                        autoSwitch = false;
                    } else if (!header.startsWith("!option:") && !header.startsWith("!clear:")) {
                        // Sections are kept lower case, which is what processRecord compares
                        // against.
                        section = header;
                        firstRecordInSection = true;
                    }
                } else if (line.charAt(0) == '^') {
                    // A ^ with no fields before it gives an empty record, which processRecord
                    // ignores.
                    processRecord(section, record);
                    record.clear();
                } else {
                    record.add(line);
                }
            }
            if (!record.isEmpty()) processRecord(section, record);
        } finally {
            book.setRecalcBalances(recalc);
        }
        if (monitor != null) monitor.setPercentComplete(1f);
        System.err.println("QIF import of " + file + ": " + importedCount + " transactions imported, "
                           + skippedCount + " records skipped");
        if (ui != null && skippedCount > 0) {
            ui.setStatus(rs("qif_import_error", "Error reading file") + ": " + skippedCount, 0);
        }
    }

    // ------------------------------------------------------------------ records

    private void processRecord(String section, List<String> lines) {
        if (lines.isEmpty()) return;
        Rec rec = new Rec(lines);
        // Records before any header are read as bank transactions.
        String sect = section == null ? "!type:bank" : section;
        if (sect.equals("!account")) {
            readAccount(rec);
        } else if (sect.startsWith("!type:")) {
            String type = sect.substring(6).trim();
            if (type.equals("cat")) {
                readCategory(rec);
            } else if (type.equals("security")) {
                // Rec files an S line (here the ticker) as a split
                if (!StringUtils.isBlank(rec.get('N'))) findOrCreateSecurityCurrency(rec.get('N'), rec.splits.isEmpty() ? null : rec.splits.get(0)[0]);
            } else if (isTxnType(type)) {
                // With acctsOnly, only accounts, categories and securities are imported.
                if (!acctsOnly) readTxn(type, rec);
            }
            // classes, memorized transactions, prices, etc. are not imported
        }
        // Set after every record in every section, so the opening-balance payee rule applies only
        // to the first record after a header.
        firstRecordInSection = false;
    }

    private static boolean isTxnType(String type) {
        return type.equals("bank") || type.equals("cash") || type.equals("ccard") || type.equals("oth a")
               || type.equals("oth l") || isInvestType(type);
    }

    private static boolean isInvestType(String type) {
        return type.equals("invst") || type.equals("port") || type.startsWith("401(k)");
    }

    private static Account.AccountType accountTypeFor(String qifType) {
        String t = qifType == null ? "" : qifType.trim().toLowerCase(Locale.ROOT);
        if (t.equals("ccard")) return Account.AccountType.CREDIT_CARD;
        if (isInvestType(t)) return Account.AccountType.INVESTMENT;
        if (t.equals("oth a")) return Account.AccountType.ASSET;
        if (t.equals("oth l")) return Account.AccountType.LIABILITY;
        // A missing or unknown type gives a bank account.
        return Account.AccountType.BANK;
    }

    private void readAccount(Rec rec) {
        String name = rec.get('N');
        if (StringUtils.isBlank(name)) return;
        // In transfer mode with a target account, !Account records are ignored entirely: no
        // account is created and currentAccount stays null.
        if (importMode == Common.QIF_MODE_TRANSFER && targetAccount != null) return;
        Account acct = findOrCreateAccount(name.trim(), accountTypeFor(rec.get('T')));
        String desc = rec.get('D');
        // Only accounts created by this import take the description; existing accounts keep
        // theirs.
        if (createdAccounts.contains(acct) && !StringUtils.isBlank(desc)) {
            acct.setAccountDescription(desc);
            acct.syncItem();
        }
        // Under AutoSwitch the !Account list only creates accounts and doesn't change where
        // transactions go.
        if (!autoSwitch) currentAccount = acct;
    }

    private void readCategory(Rec rec) {
        String name = stripClass(rec.get('N'));
        if (StringUtils.isBlank(name)) return;
        // An existing category is left as it is, including its type and description.
        Account cat = findCategory(name);
        if (cat == null) {
            cat = createAccountPath(name, rec.has('I') ? Account.AccountType.INCOME : Account.AccountType.EXPENSE);
            String desc = rec.get('D');
            if (!StringUtils.isBlank(desc)) {
                cat.setAccountDescription(desc);
                cat.syncItem();
            }
        }
    }

    private void readTxn(String qifType, Rec rec) {
        int date = parseDate(rec.get('D'));
        // The record is checked before anything is created, so a skipped record adds no account,
        // category or split.
        if (date <= 0 || !amountsReadable(rec)) {
            System.err.println("QIF import: skipping record with unreadable date or amount: " + rec.lines);
            skippedCount++;
            return;
        }
        Account acct = accountForTxns(qifType);
        // An investment record in an account that isn't an investment account is read as a bank
        // record.
        if (isInvestType(qifType) && acct.getAccountType() == Account.AccountType.INVESTMENT) {
            readInvestTxn(acct, rec, date);
        } else {
            readBankTxn(acct, rec, date, parseAmount(rec.amountString(), acct.getCurrencyType()));
        }
    }

    /** Whether each amount of the record (T, U, $, the splits' $, Q and O) is blank or a number. */
    private boolean amountsReadable(Rec rec) {
        List<String> amounts = new ArrayList<String>(Arrays.asList(rec.get('T'), rec.get('U'), rec.xferAmount,
                                                                   rec.get('Q'), rec.get('O')));
        for (String[] split : rec.splits) amounts.add(split[2]);
        for (String amount : amounts) {
            if (StringUtils.isBlank(amount)) continue;
            if (!amount.matches(".*\\d.*")) return false;   // CurrencyType.parse reads it as 0
            try {
                currency.parse(amount.trim(), dec);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /** The account that a transaction record goes into (see the class comment). */
    private Account accountForTxns(String qifType) {
        if (importMode == Common.QIF_MODE_TRANSFER && targetAccount != null) return targetAccount;
        if (currentAccount != null) return currentAccount;
        if (targetAccount != null) return targetAccount;
        String baseName = StringUtils.stripExtension(file.getName());
        String name = baseName;
        // A new account is named after the file without its extension, adding " 2", " 3", ...
        // until the name is free. For example "checking.qif" gives "checking", or "checking 2" if
        // that exists.
        for (int i = 2; findAccount(name) != null; i++) {
            name = baseName + " " + i;
        }
        // Colons become spaces so that the name isn't split into parent accounts. The account is
        // kept as currentAccount so later records go to it too.
        currentAccount = createAccountPath(name.replace(':', ' '), accountTypeFor(qifType));
        return currentAccount;
    }

    /** A bank-style record (also the cash and transfer actions of investment accounts). */
    private void readBankTxn(Account acct, Rec rec, int date, long amount) {
        String payee = nonNull(rec.get('P'));
        String category = rec.get('L');
        AbstractTxn.ClearedStatus status = parseStatus(rec.get('C'));

        // Only a record without splits can be an opening balance. It sets the start balance and
        // creates no transaction.
        if (rec.splits.isEmpty() && isOpeningBalance(acct, payee, category)) {
            acct.setStartBalance(amount);
            acct.syncItem();
            return;
        }

        // In investment accounts N holds the action, so it isn't used as a check number.
        String checkNum = acct.getAccountType() == Account.AccountType.INVESTMENT ? "" : nonNull(rec.get('N'));
        ParentTxn ptxn = ParentTxn.makeParentTxn(book, date, date, System.currentTimeMillis(), checkNum,
                                                 acct, payee, nonNull(rec.get('M')), 0L, status.getCode());
        if (rec.splits.isEmpty()) {
            addSplit(ptxn, resolveCategory(category, amount, acct), amount, payee);
        } else {
            long total = 0;
            for (String[] split : rec.splits) {
                long splitAmt = parseAmount(split[2], acct.getCurrencyType());
                String desc = StringUtils.isBlank(split[1]) ? payee : split[1];
                addSplit(ptxn, resolveCategory(split[0], splitAmt, acct), splitAmt, desc);
                total += splitAmt;
            }
            // Without T or U, the sum of the splits is taken as it is. For example, T-100 with
            // splits of -60 and -30 adds -10 to the default category.
            if (rec.amountString() != null && total != amount) {
                // the splits don't add up to the total: the rest goes to the default category
                addSplit(ptxn, AccountUtil.getDefaultCategoryForAcct(acct), amount - total, payee);
            }
        }
        // Only a one-split transaction is simple, which decides how duplicate transfers are
        // matched.
        finishTxn(ptxn, ptxn.getSplitCount() == 1);
    }

    /**
     * A transfer to the account itself, or (for the first record of a section) a transfer whose
     * payee is "Opening Balance", gives the account's start balance.
     */
    private boolean isOpeningBalance(Account acct, String payee, String category) {
        String xfer = transferName(category);
        if (xfer == null) return false;
        // Both the full and the short account name are accepted, ignoring case.
        if (xfer.equalsIgnoreCase(acct.getFullAccountName()) || xfer.equalsIgnoreCase(acct.getAccountName())) {
            return true;
        }
        return firstRecordInSection && "opening balance".equalsIgnoreCase(payee == null ? "" : payee.trim());
    }

    private void readInvestTxn(Account acct, Rec rec, int date) {
        String action = rec.get('N') == null ? "" : rec.get('N').trim().toLowerCase(Locale.ROOT);
        CurrencyType acctCurr = acct.getCurrencyType();

        // cash movements are read as bank records
        if (action.length() == 0 || action.equals("cash") || action.equals("xin") || action.equals("xout")
            || action.equals("contribx") || action.equals("withdrwx")) {
            // T or U, else the $ transfer amount.
            String amtStr = rec.amountString() != null ? rec.amountString() : rec.xferAmount;
            long amount = parseAmount(amtStr, acctCurr);
            // XIn and ContribX always add to the account, and XOut and WithdrwX always take from
            // it, whatever the sign in the file. Cash and blank actions keep the file's sign.
            if (action.equals("xin") || action.equals("contribx")) amount = Math.abs(amount);
            if (action.equals("xout") || action.equals("withdrwx")) amount = -Math.abs(amount);
            readBankTxn(acct, rec, date, amount);
            return;
        }

        InvestTxnType type;
        String defaultCategory = null;
        boolean noCash = false;
        if (action.equals("buy")) {
            type = InvestTxnType.BUY;
        } else if (action.equals("buyx")) {
            type = InvestTxnType.BUY_XFER;
        } else if (action.equals("sell")) {
            type = InvestTxnType.SELL;
        } else if (action.equals("sellx")) {
            type = InvestTxnType.SELL_XFER;
        } else if (action.equals("shrsin")) {
            type = InvestTxnType.BUY;
            noCash = true;
        } else if (action.equals("shrsout")) {
            type = InvestTxnType.SELL;
            noCash = true;
        } else if (action.equals("shtsell")) {
            type = InvestTxnType.SHORT;
        } else if (action.equals("cvrshrt")) {
            type = InvestTxnType.COVER;
        } else if (action.equals("div")) {
            type = InvestTxnType.DIVIDEND;
            defaultCategory = rs("dividend", "Dividend");
        } else if (action.equals("divx")) {
            type = InvestTxnType.DIVIDENDXFR;
            defaultCategory = rs("dividend", "Dividend");
        } else if (action.startsWith("reinv")) {
            type = InvestTxnType.DIVIDEND_REINVEST;
            defaultCategory = rs("dividend", "Dividend");
        } else if (action.equals("intinc")) {
            type = InvestTxnType.MISCINC;
            defaultCategory = rs("pmt_interest", "Interest");
        } else if (action.equals("intincx")) {
            type = InvestTxnType.DIVIDENDXFR;
            defaultCategory = rs("pmt_interest", "Interest");
        } else if (action.startsWith("cg")) {
            type = action.endsWith("x") ? InvestTxnType.DIVIDENDXFR : InvestTxnType.DIVIDEND;
            defaultCategory = rs("report_capital_gains", "Capital Gains");
        } else if (action.equals("miscinc")) {
            type = InvestTxnType.MISCINC;
            defaultCategory = rs("misc_inc", "Misc. Investment Income");
        } else if (action.equals("miscincx")) {
            type = InvestTxnType.DIVIDENDXFR;
            defaultCategory = rs("misc_inc", "Misc. Investment Income");
        } else if (action.startsWith("miscexp")) {
            type = InvestTxnType.MISCEXP;
            defaultCategory = rs("misc_exp", "Misc. Investment Expense");
        } else {
            System.err.println("QIF import: skipping investment action '" + rec.get('N') + "': " + rec.lines);
            skippedCount++;
            return;
        }

        // L is "Category", "[Account]" or "Category|[Account]"
        String catName = null;
        String xferName = null;
        String l = rec.get('L');
        if (l != null) {
            // A category and a transfer account may both appear, separated by "|". The last one of
            // each kind wins.
            for (String part : l.split("\\|")) {
                String name = transferName(part);
                if (name != null) {
                    xferName = name;
                } else if (!StringUtils.isBlank(stripClass(part))) {
                    catName = stripClass(part);
                }
            }
        }
        Account xfrAcct = null;
        if (xferName != null && xferName.length() > 0) {
            xfrAcct = findAccount(xferName);
            // A missing transfer account is created as a bank account.
            if (xfrAcct == null) xfrAcct = createAccountPath(xferName, Account.AccountType.BANK);
        }
        // Without a transfer account, or with a transfer to the account itself, the transfer types
        // fall back to their plain forms.
        if (xfrAcct == null || xfrAcct == acct) {
            xfrAcct = null;
            if (type == InvestTxnType.BUY_XFER) type = InvestTxnType.BUY;
            if (type == InvestTxnType.SELL_XFER) type = InvestTxnType.SELL;
            if (type == InvestTxnType.DIVIDENDXFR) type = InvestTxnType.DIVIDEND;
        }

        InvestFields fields = new InvestFields();
        // The flags are set before the values because the fee rule below reads hasShares.
        setFieldFlags(fields, type);
        fields.txnType = type;
        fields.date = date;
        fields.taxDate = date;
        fields.payee = nonNull(rec.get('P'));
        fields.memo = nonNull(rec.get('M'));
        fields.checkNum = "";
        fields.status = parseStatus(rec.get('C'));

        String secName = rec.get('Y');
        Account security = StringUtils.isBlank(secName) ? null : findOrCreateSecurity(acct, secName.trim());
        fields.security = security;
        // Shares are parsed in the security's own currency and made positive; the transaction type
        // gives the direction.
        long shares = security == null ? 0L : Math.abs(parseAmount(rec.get('Q'), security.getCurrencyType()));
        double price = parseDecimal(rec.get('I'));
        long fee = Math.abs(parseAmount(rec.get('O'), acctCurr));
        long amount;
        // Amount: T or U, else $, else shares × price. Sales and shorts subtract the fee; types
        // with shares add it. For example, 10 shares at 25 with a fee of 5 give 245 for a sale and
        // 255 for a buy.
        if (rec.amountString() != null) {
            amount = Math.abs(parseAmount(rec.amountString(), acctCurr));
        } else if (rec.xferAmount != null) {
            amount = Math.abs(parseAmount(rec.xferAmount, acctCurr));
        } else {
            double value = security == null ? 0
                : security.getCurrencyType().getDoubleValue(shares) * price;
            amount = acctCurr.getLongValue(value);
            if (type == InvestTxnType.SELL || type == InvestTxnType.SELL_XFER || type == InvestTxnType.SHORT) {
                amount -= fee;
            } else if (fields.hasShares) {
                amount += fee;
            }
        }
        // ShrsIn and ShrsOut move shares only. With the fee at 0, no commission category is looked
        // up or created.
        if (noCash) {
            amount = 0;
            fee = 0;
        }
        fields.shares = shares;
        fields.price = price;
        fields.amount = amount;
        fields.fee = fee;
        fields.feeAcct = fee != 0 ? commissionAccount() : null;
        fields.xfrAcct = xfrAcct;
        if (fields.hasCategory) {
            Account.AccountType catType = type == InvestTxnType.MISCEXP ? Account.AccountType.EXPENSE
                                                                        : Account.AccountType.INCOME;
            // Without a category in L, the action's default name is used: income, or expense for
            // MiscExp.
            String name = catName != null ? catName : defaultCategory;
            Account cat = findCategory(name);
            fields.category = cat != null ? cat : createAccountPath(name, catType);
        }

        ParentTxn ptxn = ParentTxn.makeParentTxn(book, date, date, System.currentTimeMillis(), "", acct,
                                                 fields.payee, fields.memo, 0L, fields.status.getCode());
        fields.storeFields(ptxn);
        // Investment transactions never count as simple when transfers are matched.
        finishTxn(ptxn, false);
        if (security != null && price > 0) {
            // the trade's price is the security's price on that date, and its current price if no later one is known
            CurrencyType secCurr = security.getCurrencyType();
            // The rate is the inverse of the price: a price of 25 is stored as 0.04 per unit of
            // the account's currency. price > 0 keeps it finite.
            secCurr.setSnapshotInt(date, 1.0 / price, acctCurr).syncItem();
            Integer lastDate = secCurr.getLastSnapshotDate();
            if (lastDate == null || date >= lastDate) {
                secCurr.setRate(1.0 / price, acctCurr);
                secCurr.syncItem();
            }
        }
    }

    /** Which fields InvestFields stores for a transaction type (as InvestFields.setFieldStatus sets them). */
    private static void setFieldFlags(InvestFields f, InvestTxnType type) {
        f.hasPrice = f.hasSecurity = f.hasShares = f.hasFee = f.hasCategory = false;
        f.hasXfrAcct = f.hasAmount = f.negateSecurity = f.negateCategory = false;
        f.hasMemo = true;
        f.hasAmount = true;
        f.hasFee = true;
        switch (type) {
            case BUY:
            case COVER:
                f.hasSecurity = f.hasPrice = f.hasShares = true;
                break;
            case SELL:
            case SHORT:
                f.hasSecurity = f.hasPrice = f.hasShares = f.negateSecurity = true;
                break;
            case BUY_XFER:
                f.hasSecurity = f.hasPrice = f.hasShares = f.hasXfrAcct = true;
                break;
            case SELL_XFER:
                f.hasSecurity = f.hasPrice = f.hasShares = f.hasXfrAcct = f.negateSecurity = true;
                break;
            case DIVIDEND:
                f.hasSecurity = f.hasCategory = true;
                break;
            case DIVIDEND_REINVEST:
                f.hasSecurity = f.hasShares = f.hasPrice = f.hasCategory = true;
                break;
            case DIVIDENDXFR:
                f.hasSecurity = f.hasXfrAcct = f.hasCategory = true;
                break;
            case MISCEXP:
                f.hasSecurity = f.hasCategory = f.negateCategory = true;
                break;
            case MISCINC:
                f.hasSecurity = f.hasCategory = true;
                break;
            default:
                // Any other type stores a transfer account besides memo, amount and fee.
                f.hasXfrAcct = true;
                break;
        }
    }

    // ------------------------------------------------------------------ transactions and transfers

    /**
     * Adds a split for an amount seen from the transaction's account (positive: the account
     * increases), converting it into the split account's currency when they differ. The record's
     * cleared status is its own account's: the split starts unreconciled.
     */
    private void addSplit(ParentTxn ptxn, Account splitAcct, long amount, String desc) {
        CurrencyType parentCurr = ptxn.getAccount().getCurrencyType();
        CurrencyType splitCurr = splitAcct.getCurrencyType();
        // The split holds the opposite of the account's change, converted at the transaction date
        // when the currencies differ. For example, paying 50 from the account (amount -50) gives
        // 50 for the category.
        long splitAmount = parentCurr == splitCurr ? -amount
            : -CurrencyUtil.convertValue(amount, parentCurr, splitCurr, ptxn.getDateInt());
        SplitTxn split = SplitTxn.makeSplitTxn(ptxn, -amount, splitAmount, 1.0, splitAcct, desc, -1L,
                                               AbstractTxn.ClearedStatus.UNRECONCILED.getCode());
        ptxn.addSplit(split);
    }

    /** Stores the transaction, unless it is the second copy of a transfer already imported. */
    private void finishTxn(ParentTxn ptxn, boolean simple) {
        // A duplicate is neither synced nor counted.
        if (isDuplicateTransfer(ptxn, simple)) {
            return;
        }
        ptxn.syncItem();
        importedCount++;
    }

    /**
     * Matches the transfer splits of a new transaction against the transfers already imported from
     * the other account. A simple transfer whose other half was imported is a duplicate (true).
     * When the new transaction holds more (several splits, or an investment transaction) and the
     * other half was imported as a simple transfer, that simple transfer is removed, since the new
     * transaction carries the transfer too.
     */
    private boolean isDuplicateTransfer(ParentTxn ptxn, boolean simple) {
        Account acct = ptxn.getAccount();
        int date = ptxn.getDateInt();
        List<PendingLeg> newLegs = new ArrayList<PendingLeg>();
        for (int i = 0; i < ptxn.getSplitCount(); i++) {
            SplitTxn split = ptxn.getSplit(i);
            Account other = split.getAccount();
            // Only splits into other real accounts are transfers. Categories, securities and the
            // account itself are skipped.
            if (other == null || other == acct || other.getAccountType().isCategory()
                || other.getAccountType() == Account.AccountType.SECURITY) {
                continue;
            }
            PendingLeg match = null;
            for (PendingLeg leg : pendingLegs) {
                // A leg matches when it went from the other account into this one on the same date
                // with the same effect on this account, and only if it hasn't matched before. For
                // example, 100 moved from checking to savings and read in checking first is
                // matched by the +100 record read later in savings.
                if (!leg.matched && leg.from == other && leg.to == acct && leg.date == date
                    && leg.effectOnTo == split.getParentAmount()) {
                    match = leg;
                    break;
                }
            }
            if (match != null) {
                // The new record is a plain copy. Only its cleared status is kept, on this
                // account's split of the earlier transaction.
                if (simple && ptxn.getSplitCount() == 1) {
                    // this record's status is this account's side of the imported transfer
                    match.matched = true;
                    for (int j = 0; j < match.ptxn.getSplitCount(); j++) {
                        if (match.ptxn.getSplit(j).getAccount() == acct) match.ptxn.getSplit(j).setClearedStatus(ptxn.getClearedStatus());
                    }
                    match.ptxn.syncItem();
                    return true;
                }
                // The earlier copy was simple, so it is removed and this fuller transaction
                // carries the transfer. The split takes over the earlier status, and the count is
                // lowered for the removed transaction.
                if (match.simple) {
                    match.matched = true;
                    split.setClearedStatus(match.ptxn.getClearedStatus());
                    book.getTransactionSet().removeTxn(match.ptxn);
                    importedCount--;
                    // A replaced leg isn't added as pending, so a third copy can't match it.
                    continue;
                }
            }
            newLegs.add(new PendingLeg(ptxn, acct, other, date, split.getValue(), simple && ptxn.getSplitCount() == 1));
        }
        // New legs are added only after all splits are checked, so a transaction never matches its
        // own legs.
        pendingLegs.addAll(newLegs);
        return false;
    }

    /**
     * A transfer split already imported. from is the transaction's account, to is the split's
     * account, and effectOnTo is the split's value in to.
     */
    private static class PendingLeg {
        final ParentTxn ptxn;
        final Account from;
        final Account to;
        final int date;
        final long effectOnTo;
        final boolean simple;
        boolean matched = false;

        PendingLeg(ParentTxn ptxn, Account from, Account to, int date, long effectOnTo, boolean simple) {
            this.ptxn = ptxn;
            this.from = from;
            this.to = to;
            this.date = date;
            this.effectOnTo = effectOnTo;
            this.simple = simple;
        }
    }

    // ------------------------------------------------------------------ accounts

    /**
     * The account for an L or S field: "[name]" is a transfer account, created as a bank account
     * if missing; anything else is a category ("/class" dropped), created as an income category
     * for positive amounts and an expense category otherwise. Blank gives the account's default
     * category.
     */
    private Account resolveCategory(String field, long amount, Account acct) {
        String xfer = transferName(field);
        if (xfer != null) {
            // "[]" gives the account's default category.
            if (xfer.length() == 0) return AccountUtil.getDefaultCategoryForAcct(acct);
            Account other = findAccount(xfer);
            return other != null ? other : createAccountPath(xfer, Account.AccountType.BANK);
        }
        String name = stripClass(field);
        if (StringUtils.isBlank(name)) return AccountUtil.getDefaultCategoryForAcct(acct);
        Account cat = findCategory(name);
        if (cat != null) return cat;
        // A new category is income for amounts above 0 and an expense category for 0 or less.
        return createAccountPath(name, amount > 0 ? Account.AccountType.INCOME : Account.AccountType.EXPENSE);
    }

    /** The account name in a "[name]" field (class dropped), or null if the field isn't a transfer. */
    private static String transferName(String field) {
        if (field == null) return null;
        String f = field.trim();
        if (!f.startsWith("[")) return null;
        int end = f.indexOf(']');
        // Without "]" the rest of the field is taken; text after "]" is dropped. For example,
        // "[Savings]/Home" gives "Savings".
        return (end > 0 ? f.substring(1, end) : f.substring(1)).trim();
    }

    private static String stripClass(String field) {
        if (field == null) return null;
        int slash = field.indexOf('/');
        // Everything from the first "/" on is the class and is dropped: "Food:Dining/Trip" gives
        // "Food:Dining".
        return (slash >= 0 ? field.substring(0, slash) : field).trim();
    }

    private Account commissionAccount() {
        String name = StringUtils.isBlank(commissionAcctStr) ? rs("sec_commission", "Fees") : commissionAcctStr;
        Account cat = findCategory(name);
        return cat != null ? cat : createAccountPath(name, Account.AccountType.EXPENSE);
    }

    /** The non-category account with this full name (ignoring case), or null. */
    private Account findAccount(String fullName) {
        for (Account a : AccountUtil.allMatchesForSearch(book, AcctFilter.NON_CATEGORY_FILTER)) {
            Account.AccountType t = a.getAccountType();
            // The root and security accounts never match a name.
            if (t == Account.AccountType.ROOT || t == Account.AccountType.SECURITY) continue;
            if (fullName.equalsIgnoreCase(a.getFullAccountName())) return a;
        }
        return null;
    }

    /** The category with this full name (ignoring case), or null. */
    private Account findCategory(String fullName) {
        for (Account a : AccountUtil.allMatchesForSearch(book, AcctFilter.CATEGORY_FILTER)) {
            if (fullName.equalsIgnoreCase(a.getFullAccountName())) return a;
        }
        return null;
    }

    /**
     * Finds the account, or creates it. An account that this import created as a transfer
     * account takes the type that an !Account record gives it later.
     */
    private Account findOrCreateAccount(String fullName, Account.AccountType type) {
        Account acct = findAccount(fullName);
        if (acct == null) return createAccountPath(fullName, type);
        // Existing accounts that this import didn't create keep their type.
        if (acct.getAccountType() != type && createdAccounts.contains(acct)) {
            acct.setAccountType(type);
            acct.syncItem();
        }
        return acct;
    }

    /**
     * Creates the account of the full name ("Parent:Child"), with any missing parents. Sub-categories
     * take the type of their parent category.
     */
    private Account createAccountPath(String fullName, Account.AccountType type) {
        boolean category = type.isCategory();
        Account parent = book.getRootAccount();
        for (String part : fullName.split(":")) {
            String name = part.trim();
            // Empty parts, as from "::" or a leading colon, are skipped.
            if (name.length() == 0) continue;
            Account found = null;
            for (Account sub : parent.getSubAccounts()) {
                // Short names are compared ignoring case. An account and a category of the same
                // name stay separate, and securities never match.
                if (name.equalsIgnoreCase(sub.getAccountName()) && sub.getAccountType().isCategory() == category
                    && sub.getAccountType() != Account.AccountType.SECURITY) {
                    found = sub;
                    break;
                }
            }
            if (found == null) {
                // A sub-category takes its parent category's type, so a child of an income
                // category is income even when the record implies expense.
                Account.AccountType newType = category && parent.getAccountType().isCategory()
                    ? parent.getAccountType() : type;
                found = Legacy.makeAccount(book, newType, name, currency, parent);
                found.syncItem();
                createdAccounts.add(found);
            }
            parent = found;
        }
        return parent;
    }

    /** The security account of the name (or ticker) under the investment account, created if missing. */
    private Account findOrCreateSecurity(Account investAcct, String name) {
        for (Account sub : investAcct.getSubAccounts()) {
            if (sub.getAccountType() != Account.AccountType.SECURITY) continue;
            CurrencyType curr = sub.getCurrencyType();
            // A security account matches by its currency's name or its ticker, ignoring case.
            if (name.equalsIgnoreCase(curr.getName()) || name.equalsIgnoreCase(curr.getTickerSymbol())) return sub;
        }
        CurrencyType secCurr = findOrCreateSecurityCurrency(name, null);
        Account sec = Legacy.makeAccount(book, Account.AccountType.SECURITY, name, secCurr, investAcct);
        sec.syncItem();
        createdAccounts.add(sec);
        return sec;
    }

    private CurrencyType findOrCreateSecurityCurrency(String name, String ticker) {
        name = name.trim();
        CurrencyTable table = book.getCurrencies();
        CurrencyType curr = table.getCurrencyByName(name);
        // Lookup order: by name, by the given ticker, then by the name taken as a ticker. Only
        // security currencies count.
        if (curr != null && curr.getCurrencyType() == CurrencyType.Type.SECURITY) return curr;
        if (!StringUtils.isBlank(ticker)) {
            curr = table.getCurrencyByTickerSymbol(ticker.trim());
            if (curr != null && curr.getCurrencyType() == CurrencyType.Type.SECURITY) return curr;
        }
        curr = table.getCurrencyByTickerSymbol(name);
        if (curr != null && curr.getCurrencyType() == CurrencyType.Type.SECURITY) return curr;
        String tickerSym = StringUtils.isBlank(ticker) ? "" : ticker.trim();
        // The unique ID is derived from the ticker if there is one, else from the name.
        curr = CurrencyType.currencyFromFields(-1, table.getUniqueCurrId(tickerSym.length() > 0 ? tickerSym : name),
                                               name, 1.0, Common.DEFAULT_SECURITY_DEC_PLACES, "", "", tickerSym,
                                               DateUtil.getStrippedDateInt(), CurrencyType.CURRTYPE_SECURITY, table);
        table.addCurrencyType(curr);
        return curr;
    }

    // ------------------------------------------------------------------ values

    private long parseAmount(String str, CurrencyType curr) {
        if (StringUtils.isBlank(str)) return 0L;
        try {
            return curr.parse(str.trim(), dec);
        } catch (NumberFormatException e) {
            System.err.println("QIF import: unreadable amount '" + str + "'");
            // Unreadable amounts become 0. readTxn has already skipped records whose amounts don't
            // parse.
            return 0L;
        }
    }

    private double parseDecimal(String str) {
        if (StringUtils.isBlank(str)) return 0.0;
        // The decimal mark becomes "." for Double.parseDouble. Anything unreadable gives 0, and a
        // price of 0 leaves the security's prices unchanged.
        String s = StringUtils.stripNonNumbers(str.trim(), dec).replace(dec, '.');
        try {
            return s.length() == 0 ? 0.0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    private static AbstractTxn.ClearedStatus parseStatus(String str) {
        if (str == null || str.trim().length() == 0) return AbstractTxn.ClearedStatus.UNRECONCILED;
        char c = str.trim().charAt(0);
        // X or R is cleared, * or c is reconciling, and anything else is unreconciled.
        if (c == 'X' || c == 'x' || c == 'R' || c == 'r') return AbstractTxn.ClearedStatus.CLEARED;
        if (c == '*' || c == 'c' || c == 'C') return AbstractTxn.ClearedStatus.RECONCILING;
        return AbstractTxn.ClearedStatus.UNRECONCILED;
    }

    /** The numbers of a date ("1/15'24", "15.01.2024", "2024-01-15"); a 4th element is 1 if it has an apostrophe. */
    private static List<String> dateParts(String str) {
        List<String> parts = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        // The added space ends the last run of digits so that it is collected too.
        for (char c : (str + " ").toCharArray()) {
            if (c >= '0' && c <= '9') {
                sb.append(c);
            } else if (sb.length() > 0) {
                parts.add(sb.toString());
                sb.setLength(0);
            }
        }
        // A single 8-digit run is read as a 4-digit year, a 2-digit month and a 2-digit day.
        if (parts.size() == 1 && parts.get(0).length() == 8) {
            String s = parts.remove(0);
            parts.add(s.substring(0, 4));
            parts.add(s.substring(4, 6));
            parts.add(s.substring(6, 8));
        }
        return parts;
    }

    /** Reads a date as YYYYMMDD in the date format given (or guessed); 0 if it can't be read. */
    int parseDate(String str) {
        if (StringUtils.isBlank(str)) return 0;
        List<String> parts = dateParts(str);
        if (parts.size() < 3) return 0;
        int a = Integer.parseInt(parts.get(0));
        int b = Integer.parseInt(parts.get(1));
        int c = Integer.parseInt(parts.get(2));
        int y, m, d;
        // A first part of 3 or more digits is a year, whatever the format.
        if (parts.get(0).length() >= 3 || effectiveDateFormat == Common.QIF_FORMAT_YYMMDD) {
            y = a; m = b; d = c;
        } else if (effectiveDateFormat == Common.QIF_FORMAT_DDMMYY) {
            d = a; m = b; y = c;
        } else {
            m = a; d = b; y = c;
        }
        if (y < 100) {
            // A two-digit year takes 2000 when the date has an apostrophe or the year is below 50,
            // else 1900. So '98 gives 2098, 98 gives 1998 and 24 gives 2024.
            y += (str.indexOf('\'') >= 0 || y < 50) ? 2000 : 1900;
        }
        // Only ranges are checked: month 1-12 and day 1-31 in any month.
        if (m < 1 || m > 12 || d < 1 || d > 31) return 0;
        return y * 10000 + m * 100 + d;
    }

    /** Guesses from the dates of the transaction sections whether the day or the month comes first. */
    private static byte guessDateFormat(List<String> lines) {
        boolean inTxns = false;
        boolean dayFirst = false;
        boolean monthFirst = false;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.startsWith("!")) {
                String header = line.toLowerCase(Locale.ROOT);
                if (header.startsWith("!type:")) inTxns = isTxnType(header.substring(6).trim());
                else if (!header.startsWith("!option:") && !header.startsWith("!clear:")) inTxns = false;
                continue;
            }
            // Only D lines inside transaction sections are looked at.
            if (!inTxns || !line.startsWith("D")) continue;
            List<String> parts = dateParts(line.substring(1));
            if (parts.size() < 3 || parts.get(0).length() >= 3) continue;
            int a = Integer.parseInt(parts.get(0));
            int b = Integer.parseInt(parts.get(1));
            // A first number above 12 shows the day comes first, and a second number above 12
            // shows the month does. If both or neither are seen, month-first is used.
            if (a > 12 && b <= 12) dayFirst = true;
            if (b > 12 && a <= 12) monthFirst = true;
        }
        return dayFirst && !monthFirst ? Common.QIF_FORMAT_DDMMYY : Common.QIF_FORMAT_MMDDYY;
    }

    private String rs(String key, String fallback) {
        if (rsrcs == null) return fallback;
        try {
            String s = rsrcs.getString(key);
            // A resource that is missing, or comes back as its own key, gives the fallback text.
            return s == null || s.equals(key) ? fallback : s;
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** The fields of one record: the first value of each field code, plus the splits. */
    private static class Rec {
        final List<String> lines;
        final java.util.Map<Character, String> fields = new java.util.HashMap<Character, String>();
        /** category, memo, amount */
        final List<String[]> splits = new ArrayList<String[]>();
        /** an investment record's $ (amount transferred) */
        String xferAmount = null;

        Rec(List<String> lines) {
            this.lines = new ArrayList<String>(lines);
            String[] split = null;
            for (String line : lines) {
                // Record lines are trimmed and never empty, so the first character is the field
                // code.
                char code = line.charAt(0);
                String value = line.substring(1).trim();
                if (code == 'S') {
                    // Each S starts a new split, and E and $ fill in the latest one. A $ before
                    // any S is the investment record's transfer amount.
                    split = new String[]{value, "", null};
                    splits.add(split);
                } else if (code == 'E' && split != null) {
                    split[1] = value;
                } else if (code == '$') {
                    if (split != null) split[2] = value;
                    else xferAmount = value;
                } else if (!fields.containsKey(code)) {
                    fields.put(code, value);
                }
            }
        }

        String get(char code) {
            return fields.get(code);
        }

        boolean has(char code) {
            return fields.containsKey(code);
        }

        /** T, else U, else null. */
        String amountString() {
            String t = fields.get('T');
            // T wins over U, and a blank value counts as missing.
            if (StringUtils.isBlank(t)) t = fields.get('U');
            return StringUtils.isBlank(t) ? null : t;
        }
    }
}
