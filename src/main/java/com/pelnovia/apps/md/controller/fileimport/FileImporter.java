package com.pelnovia.apps.md.controller.fileimport;

import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.AccountUtil;
import com.zaltaria.pelnovia.model.Legacy;
import com.zaltaria.pelnovia.model.OnlineTxn;
import com.zaltaria.pelnovia.model.txtimport.TabularTextImportSpec;
import com.zaltaria.pelnovia.model.txtimport.TabularTextImporter;
import com.zaltaria.pelnovia.online.OnlineBankingUI;
import com.zaltaria.pelnovia.online.OnlineTxnMerger;
import com.zaltaria.util.StringUtils;
import com.pelnovia.apps.md.controller.Common;
import com.pelnovia.apps.md.controller.Main;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Imports a file into the current account book, by the file's extension:
 * <ul>
 * <li>.qif: QIFDataReader, with the whole file read as accounts (QIF_MODE_DOWNLOAD);</li>
 * <li>.csv, .txt, .tab, .text, .tsv: the model's TabularTextImporter, after a pre-scan that finds
 * the delimiter, the fields and the date order, into the account named after the file, else the
 * first bank account;</li>
 * <li>.ofx, .qfx, .ofc: the statements of the file (OFX 1 SGML or OFX 2 XML), each merged with
 * OnlineTxnMerger into the account with the statement's account number, else the first bank (or
 * credit card) account.</li>
 * </ul>
 * When the book has no suitable account, one named after the file is created. A file imported
 * with an account given goes into that account.
 */
public class FileImporter {

    /** The merge asks the user nothing, so this UI has nothing to do. */
    private static final OnlineBankingUI NO_UI = new OnlineBankingUI() {};

    private final Main main;
    private final File file;
    private final Account account;

    public FileImporter(Main main, File file) {
        this(main, file, null);
    }

    public FileImporter(Main main, File file, Account account) {
        this.main = main;
        this.file = file;
        this.account = account;
    }

    public void importFile() throws Exception {
        AccountBook book = main.getCurrentAccountBook();
        if (book == null) {
            throw new Exception("No account book is open to import " + file.getName() + " into");
        }
        String ext = StringUtils.getExtensionFromFilename(file.getName());
        // Extensions are matched regardless of case; a name with no extension gives "", which is
        // unsupported.
        ext = ext == null ? "" : ext.toLowerCase(Locale.ROOT);
        // QIF into a given account uses that account's currency and transfer mode; without one,
        // the file's accounts are created in the base currency.
        if (ext.equals("qif") && account != null) {
            main.importQIFIntoAccount(book, file, Common.QIF_FORMAT_AUTO, qifDecimalChar(), account.getCurrencyType(),
                                      account, Common.QIF_MODE_TRANSFER, false);
        } else if (ext.equals("qif")) {
            main.importQIFIntoNewAccount(book, file, Common.QIF_FORMAT_AUTO, qifDecimalChar(),
                                         book.getCurrencies().getBaseType(), Common.QIF_MODE_DOWNLOAD, false);
        } else if (ext.equals("csv") || ext.equals("txt") || ext.equals("tab") || ext.equals("text") || ext.equals("tsv")) {
            importText(book, ext);
        } else if (ext.equals("ofx") || ext.equals("qfx") || ext.equals("ofc")) {
            importOFX(book);
        } else {
            throw new Exception("Unsupported file type: " + file.getName());
        }
    }

    private char decimalChar() {
        // With no preferences yet, '.' is used.
        return main.getPreferences() == null ? '.' : main.getPreferences().getDecimalChar();
    }

    /**
     * The decimal character that the QIF file's amounts end with ("T-1,234.56" gives '.', "T-1.234,56"
     * gives ','; our own exports use '.'), else the preferences' one.
     */
    private char qifDecimalChar() throws IOException {
        for (String line : readText(file).split("\r\n|\r|\n")) {
            String s = line.trim();
            int n = s.length();
            // Only T, U and $ lines (amounts) are looked at, and one needs at least four
            // characters to hold a separator and two digits. "T-1,234.56": n=10, character 7 is
            // '.', followed by "56", so the result is '.'. "T-1,234" has no two-digit tail, so it
            // is skipped. The first line that matches decides.
            if (n < 4 || "TU$".indexOf(s.charAt(0)) < 0) continue;
            char c = s.charAt(n - 3);
            if ((c == '.' || c == ',') && Character.isDigit(s.charAt(n - 2)) && Character.isDigit(s.charAt(n - 1))) return c;
        }
        return decimalChar();
    }

    // ------------------------------------------------------------------ delimited text

    private void importText(AccountBook book, String ext) throws Exception {
        String text = readText(file);
        TabularTextImportSpec spec = new TabularTextImportSpec(book, NO_UI);
        // The account is chosen in this order: the given one, then one named after the file, then
        // the first bank account, then the spec's own, then a new bank account.
        Account acct = account != null ? account : accountNamedAfterFile(book);
        if (acct == null) acct = AccountUtil.firstMatchForSearch(book, Account.AccountType.BANK.filter());
        if (acct == null) acct = spec.getAccount();
        if (acct == null) acct = newAccount(book, Account.AccountType.BANK);
        spec.setAccount(acct);
        spec.setDecimalPoint(decimalChar());
        // This is only a starting guess; the pre-scan below can replace the delimiter.
        spec.setDelimiter(ext.equals("csv") ? ',' : '\t');

        // the pre-scan finds the delimiter, the fields and the date order
        spec.setPreScanMode(true);
        TabularTextImporter scanner = new TabularTextImporter(book, spec);
        // Both passes read the same string, so the file is read only once and can't change between
        // the scan and the import.
        scanner.performImport(new StringReader(text));
        TabularTextImportSpec found = scanner.getDiscoveredSpec();
        // When the scan finds no fields, nothing is imported.
        if (found == null || found.getFields().isEmpty()) {
            throw new Exception("No transactions found in " + file.getName());
        }
        // The settings found by the scan are copied over, and scan mode is turned off, before the
        // real pass. The real pass uses a fresh importer.
        spec.takeSettingsFrom(found);
        spec.setPreScanMode(false);
        spec.setShouldMergeTransactions(true);
        spec.setShouldConfirmTransactions(true);
        new TabularTextImporter(book, spec).performImport(new StringReader(text));
    }

    /** The importable account whose name (or full name) is the file's name without extension. */
    private Account accountNamedAfterFile(AccountBook book) {
        // The match ignores case: "Checking.csv" matches an account named "checking", or one whose
        // full name is "checking".
        String name = StringUtils.stripExtension(file.getName()).trim();
        for (Account a : AccountUtil.allMatchesForSearch(book, TabularTextImportSpec.IMPORTABLE_ACCOUNTS_FILTER)) {
            if (name.equalsIgnoreCase(a.getAccountName()) || name.equalsIgnoreCase(a.getFullAccountName())) {
                return a;
            }
        }
        return null;
    }

    private Account newAccount(AccountBook book, Account.AccountType type) {
        // Colons become spaces. If nothing is left after that, the full file name is used.
        String name = StringUtils.stripExtension(file.getName()).replace(':', ' ').trim();
        Account acct = Legacy.makeAccount(book, type, name.length() > 0 ? name : file.getName(),
                                          book.getCurrencies().getBaseType(), book.getRootAccount());
        acct.syncItem();
        return acct;
    }

    // ------------------------------------------------------------------ OFX

    private void importOFX(AccountBook book) throws Exception {
        List<Statement> statements = parseOFX(readText(file));
        if (statements.isEmpty()) {
            throw new Exception("No bank or credit card statement found in " + file.getName());
        }
        int skipped = 0;
        for (Statement st : statements) {
            // A given account takes every statement in the file.
            Account acct = account != null ? account : accountFor(book, st);
            List<OnlineTxn> txns = new ArrayList<OnlineTxn>();
            for (StatementTxn t : st.txns) {
                // An entry with both dates missing or unreadable (0) is skipped and counted; the
                // other entries are still imported.
                if (t.datePosted <= 0 && t.dateUser <= 0) {
                    System.err.println("OFX import: skipping entry with unreadable date: " + t.fitid + " " + t.name);
                    skipped++;
                    continue;
                }
                OnlineTxn otxn = new OnlineTxn();
                otxn.setProtocolType(OnlineTxn.PROTO_TYPE_OFX);
                otxn.setFIID(st.fiId);
                otxn.setTxnType(t.type);
                // DTPOSTED is preferred and DTUSER is the fallback; the initiated date is set only
                // when DTUSER is present.
                otxn.setDatePostedInt(t.datePosted > 0 ? t.datePosted : t.dateUser);
                if (t.dateUser > 0) otxn.setDateInitiatedInt(t.dateUser);
                // parseOFX has already changed a decimal comma to '.', so '.' is always the
                // decimal point here.
                otxn.setAmount(acct.getCurrencyType().parse(t.amount, '.'));
                otxn.setFITxnId(t.fitid);
                otxn.setName(t.name);
                otxn.setMemo(t.memo);
                otxn.setCheckNum(t.checkNum);
                txns.add(otxn);
            }
            // Each statement is merged on its own, into the account chosen for that statement.
            OnlineTxnMerger merger = new OnlineTxnMerger(NO_UI, acct);
            merger.setShouldMergeTransactions(true);
            merger.setShouldConfirmTransactions(true);
            merger.mergeTransactionsIntoRegister(txns);
            System.err.println("imported " + txns.size() + " transactions from " + file.getName() + " into " + acct);
        }
        // One status message covers all the statements and gives the total of skipped entries.
        if (skipped > 0) {
            // reported as QIFDataReader reports the records it skips
            main.getUI().setStatus(main.getUI().getStr("qif_import_error") + ": " + skipped, 0);
        }
    }

    /**
     * The account whose OFX or bank account number is the statement's (ignoring spaces and dashes),
     * else the first credit card account for a card statement, else the first bank account, else a
     * new account named after the file (with the statement's account number).
     */
    private Account accountFor(AccountBook book, Statement st) {
        String id = accountNumber(st.acctId);
        // An empty number skips the search; otherwise "" would match every account with no number.
        // Spaces and dashes are ignored, so "12-34 56" matches "123456".
        if (id.length() > 0) {
            for (Account a : AccountUtil.allMatchesForSearch(book, TabularTextImportSpec.IMPORTABLE_ACCOUNTS_FILTER)) {
                if (id.equals(accountNumber(a.getOFXAccountNumber())) || id.equals(accountNumber(a.getBankAccountNumber()))) {
                    return a;
                }
            }
        }
        Account acct = null;
        if (st.creditCard) acct = AccountUtil.firstMatchForSearch(book, Account.AccountType.CREDIT_CARD.filter());
        if (acct == null) acct = AccountUtil.firstMatchForSearch(book, Account.AccountType.BANK.filter());
        if (acct == null) {
            // a new account keeps the statement's account number, so the next statement finds it
            acct = newAccount(book, st.creditCard ? Account.AccountType.CREDIT_CARD : Account.AccountType.BANK);
            // An empty account number is not stored.
            if (st.acctId.length() > 0) {
                acct.setBankAccountNumber(st.acctId);
                acct.syncItem();
            }
        }
        return acct;
    }

    private static String accountNumber(String s) {
        // Null becomes "", so the comparisons above never meet null.
        return s == null ? "" : s.replace(" ", "").replace("-", "").trim();
    }

    /** One statement (STMTRS or CCSTMTRS) of an OFX file. */
    static class Statement {
        boolean creditCard;
        String acctId = "";
        /**
         * Stays null until a FID or BANKID is seen.
         */
        String fiId = null;
        final List<StatementTxn> txns = new ArrayList<StatementTxn>();
    }

    /** One STMTTRN; the amount as written in the file, with '.' as the decimal point. */
    static class StatementTxn {
        String type = "";
        /**
         * Both dates are YYYYMMDD ints; 0 means missing or unreadable.
         */
        int datePosted;
        int dateUser;
        String amount = "0";
        String fitid = "";
        String name = "";
        String memo = "";
        String checkNum = "";
    }

    /**
     * Reads the bank and credit card statements of an OFX file. SGML (OFX 1, where leaf elements
     * have no end tags) and XML (OFX 2) are both read by taking each tag with the text after it.
     */
    static List<Statement> parseOFX(String text) {
        List<Statement> statements = new ArrayList<Statement>();
        Statement st = null;
        StatementTxn txn = null;
        boolean inAcctFrom = false;
        boolean inPayee = false;
        String fiId = null;
        String bankId = null;
        // Everything before the first '<' is skipped, such as an OFX 1 header.
        int i = text.indexOf('<');
        while (i >= 0) {
            int close = text.indexOf('>', i);
            if (close < 0) break;
            // Tags are upper-cased, so matching ignores case.
            String tag = text.substring(i + 1, close).trim().toUpperCase(Locale.ROOT);
            int next = text.indexOf('<', close + 1);
            // The value is the text up to the next '<'. For an SGML leaf, "<TRNAMT>-12.50" gives
            // "-12.50". After an XML end tag the value is usually blank.
            String value = decodeEntities((next < 0 ? text.substring(close + 1) : text.substring(close + 1, next)).trim());
            i = next;
            // Declarations such as "<?xml ...?>" and "<!...>" are skipped.
            if (tag.startsWith("?") || tag.startsWith("!")) continue;
            // A self-closing "<X/>" is treated like "<X>", and attributes after the first space
            // are dropped.
            if (tag.endsWith("/")) tag = tag.substring(0, tag.length() - 1).trim();
            int space = tag.indexOf(' ');
            if (space > 0) tag = tag.substring(0, space);

            if (tag.equals("STMTRS") || tag.equals("CCSTMTRS")) {
                st = new Statement();
                st.creditCard = tag.startsWith("CC");
                // A FID seen earlier is preferred. Otherwise the BANKID of an earlier statement is
                // carried over, if there was one.
                st.fiId = fiId != null ? fiId : bankId;
                statements.add(st);
            } else if (tag.equals("/STMTRS") || tag.equals("/CCSTMTRS")) {
                // A transaction that comes after this and outside any statement starts a statement
                // of its own.
                st = null;
            } else if (tag.equals("BANKACCTFROM") || tag.equals("CCACCTFROM")) {
                inAcctFrom = true;
            } else if (tag.equals("/BANKACCTFROM") || tag.equals("/CCACCTFROM")) {
                inAcctFrom = false;
            } else if (tag.equals("FID")) {
                fiId = value;
            } else if (tag.equals("BANKID") && inAcctFrom) {
                bankId = value;
                // This sets the statement's ID only when no FID or earlier BANKID supplied one.
                if (st != null && st.fiId == null) st.fiId = value;
            } else if (tag.equals("ACCTID") && inAcctFrom && st != null) {
                st.acctId = value;
            } else if (tag.equals("STMTTRN")) {
                // A transaction outside any statement gets a statement with no account number and
                // not marked as a card statement, so accountFor falls back to the first bank
                // account.
                if (st == null) {
                    st = new Statement();
                    statements.add(st);
                }
                txn = new StatementTxn();
            } else if (tag.equals("/STMTTRN")) {
                // A transaction is kept only when its STMTTRN is closed; one never closed is
                // dropped.
                if (txn != null && st != null) st.txns.add(txn);
                txn = null;
            } else if (tag.equals("PAYEE")) {
                inPayee = true;
            } else if (tag.equals("/PAYEE")) {
                inPayee = false;
            } else if (txn != null) {
                if (tag.equals("TRNTYPE")) txn.type = value;
                else if (tag.equals("DTPOSTED")) txn.datePosted = ofxDate(value);
                else if (tag.equals("DTUSER")) txn.dateUser = ofxDate(value);
                else if (tag.equals("TRNAMT")) txn.amount = value.indexOf('.') < 0 ? value.replace(',', '.') : value;
                else if (tag.equals("FITID")) txn.fitid = value;
                else if (tag.equals("NAME") && (!inPayee || txn.name.length() == 0)) txn.name = value;
                else if (tag.equals("MEMO")) txn.memo = value;
                else if (tag.equals("CHECKNUM")) txn.checkNum = value;
            }
        }
        return statements;
    }

    /** The YYYYMMDD at the start of an OFX date ("20240115120000.000[-5:EST]"); 0 if there is none. */
    private static int ofxDate(String value) {
        // "YYYYMMDDHHMMSS..." gives YYYYMMDD as an int. Fewer than eight characters, or
        // non-digits, give 0. A leading sign parses to a value <= 0 when negative, which the
        // import also treats as unreadable.
        if (value == null || value.length() < 8) return 0;
        try {
            return Integer.parseInt(value.substring(0, 8));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String decodeEntities(String s) {
        // Text with no '&' is returned as it is, without copying.
        if (s.indexOf('&') < 0) return s;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            // The name between '&' and ';' may be at most nine characters. A lone '&' with no ';'
            // close by is kept as it is.
            if (semi > i && semi - i <= 10) {
                String ent = s.substring(i + 1, semi);
                String rep = null;
                if (ent.equals("amp")) rep = "&";
                else if (ent.equals("lt")) rep = "<";
                else if (ent.equals("gt")) rep = ">";
                else if (ent.equals("quot")) rep = "\"";
                else if (ent.equals("apos")) rep = "'";
                else if (ent.startsWith("#")) {
                    try {
                        // Both "&#38;" and "&#x26;" give "&".
                        int code = ent.startsWith("#x") || ent.startsWith("#X") ? Integer.parseInt(ent.substring(2), 16)
                                                                               : Integer.parseInt(ent.substring(1));
                        rep = new String(Character.toChars(code));
                    } catch (RuntimeException e) {
                        rep = null;
                    }
                }
                // Names not listed above, such as "&nbsp;", are kept literally.
                if (rep != null) {
                    sb.append(rep);
                    i = semi + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /** The file's text: UTF-8, else Windows-1252 (older OFX and CSV files). */
    public static String readText(File f) throws IOException {
        byte[] bytes = Files.readAllBytes(f.toPath());
        String text;
        try {
            // A strict decoder makes invalid UTF-8 throw instead of turning into replacement
            // characters, so the fallback below gets used.
            text = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            // This decoding never throws; bytes that have no mapping are replaced.
            text = new String(bytes, Charset.forName("windows-1252"));
        }
        // A UTF-8 byte order mark decodes to U+FEFF and is dropped, so it doesn't come before the
        // first tag or header.
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }
}
