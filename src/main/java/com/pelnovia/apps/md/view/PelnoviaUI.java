/*
 * Base class for a user interface that drives the application. It keeps the Main it was built with
 * and declares the prompts, dialogs, navigation, import, sync and shutdown hooks that a concrete
 * interface must supply. Only two behaviours are defined here, and both can be overridden. Opening
 * data passes the wrapper through unchanged, and errors are rendered as escaped HTML, with a stack
 * trace added in debug mode.
 */
package com.pelnovia.apps.md.view;

import com.zaltaria.pelnovia.model.AbstractTxn;
import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.ReportSpec;
import com.zaltaria.tiksync.SyncRecord;
import com.pelnovia.apps.md.controller.AccountBookWrapper;
import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.controller.fileimport.FileImporter;
import com.pelnovia.apps.md.view.resources.MDResourceProvider;
import com.pelnovia.security.SecretKeyCallback;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.python.util.PythonInterpreter;

public abstract class PelnoviaUI implements MDResourceProvider {

  /**
   * Set once in the constructor and never changed here; read through getMain.
   */
  private Main main;
  
  public PelnoviaUI(Main main) {
    this.main = main;
  }
  
  public Main getMain() {
    return main;
  }
  
  public abstract void go();
  
  /** a chance to act on the data before it is opened */
  public AccountBookWrapper prepareToOpenData(AccountBookWrapper base) {
    // The default hook does nothing and returns the same wrapper; a subclass may return another
    // wrapper in its place.
    return base;
  }
  
  /** display an error in an appropriate UI-specific way */
  public abstract void showErrorMessage(String message);
  
  /**
   * Builds the message in bold from the resource text for the throwable; a null throwable yields
   * the placeholder -null- instead of failing.
   */
  public String getErrorMessageHTML(Throwable e) {
    if (e == null) {
      return "-null-";
    }
    StringBuilder sb = new StringBuilder();
    // Escaped so characters such as < and & in the message show as text instead of being read as
    // markup.
    sb.append("<b>" + StringEscapeUtils.escapeHtml4(getResources().getString(e)) + "</b>");
    // The stack trace is appended only when Main.DEBUG is set; otherwise the result is just the
    // bold message.
    if (Main.DEBUG) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      // Flushed so every trace line is in the StringWriter before it is read.
      pw.flush();
      sb.append("<pre>");
      // Tabs become four spaces so the trace indentation renders consistently inside the pre
      // block.
      sb.append(StringEscapeUtils.escapeHtml4(sw.toString()).replace("\t", "    "));
      sb.append("\n</pre>\n");
    }
    return sb.toString();
  }
  
  public abstract void showInfoMessage(String s);
  
  /** Return true for yes, false for no */
  public abstract boolean askQuestion(String s);
  
  /** Returns TRUE if success (caller should then finish shutdown), or FALSE if failure */
  public abstract boolean shutdownApp(boolean doDie);
  
  public abstract void shutdownCompleted();
  
  public abstract boolean dataFileOpened(AccountBookWrapper book);
  
  public abstract File askForAccountBookNameToSave();
  
  public abstract void showImportUI(String type, Account acct);
  
  public abstract void importFile(String ext);
  
  public abstract void showCOA(String coaID);
  
  public abstract void showCategories(String catID);
  
  public abstract void showBudgetTool(String budgetID);
  
  public abstract void showBudget(String budgetID);
  
  public abstract void showReminders();
  
  public abstract void showUpcomingReminders();
  
  public abstract void importFile(File f);
  
  public abstract boolean selectAccount(Account account);

  public abstract void importFiles(List<File> files);
  
  public abstract void doNetSync();
  
  public abstract void showSearch();
  
  public abstract void showTxn(AbstractTxn txn);
  
  public abstract void showTxnFromURI(String uri);

  public abstract void showObject(SyncRecord record);
  
  public abstract void showMainView();
  
  public abstract void showReports();
  
  public abstract void showReport(ReportSpec spec);
  
  public abstract void showAbout();
  
  public abstract void showPreferences();
  
  public abstract String getPassphrase(String message);
  
  public abstract String getPassphrase(String message, String reply);
  
  public abstract void setStatus(String status, double pct);
  
  public abstract void showInternetURL(String url);
  
  public abstract SecretKeyCallback getSecretKeyCallback(AccountBookWrapper wrapper);
  
  public abstract String askForInput(String title, String msg, String initVal, boolean password);
  
  public abstract void initializePythonInterpreter(PythonInterpreter interp);
  
  public abstract void resetPythonInterpreter(PythonInterpreter interp);
  
  public abstract FileImporter getFileImporter(File file) throws Exception;
  
}
