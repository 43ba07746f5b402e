package com.pelnovia.apps.md.controller;

import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Single worker thread that runs queued runnables in order, then checks the scheduled net sync,
 * reminders auto-commit and autosave, and waits up to 10 seconds between passes.
 */
public class BackgroundOpsThread extends Thread
                                 implements AppEventListener,
                                            PreferencesListener {
 
  private final Main main;
  private final UserPreferences prefs;
  
  // control variables
  private boolean keepRunning = true;
  /**
   * Once false, the scheduling methods ignore new requests and the loop skips the timed tasks,
   * though queued runnables still drain.
   */
  private boolean allowNewTasks = true;

  // LIST of Runnables that need to be run..
  private final CopyOnWriteArrayList<Runnable> runnables = new CopyOnWriteArrayList<Runnable>();
  
  // all our background tasks ...
  private Runnable netSyncTask;
  private Runnable autoSaveTask;
  
  // these are the scheduled times for our tasks
  private long nextNetSync = 0;
  /**
   * Each next* time is epoch milliseconds; 0 means nothing is scheduled.
   */
  private long nextAutoSave = 0;
  private long nextAutocommit = 0;
    
  public BackgroundOpsThread(Main mainApp)  {
    super("MD Background Ops");
    // set up instance variables
    main = mainApp;
    prefs = main.getPreferences();
    
    // create the net sync task
    netSyncTask = new DownloadAllTask();
    // create the autosaves task
    autoSaveTask = new AutoSaveTask();

    // register ourselves for preference and app events..
    prefs.addListener(this);
    // Called here so the first autosave is queued as soon as the thread is built.
    preferencesUpdated();

    mainApp.addAppEventListener(this);
  }

  public void handleEvent(String appevent) { 
    // A newly opened book starts the timed tasks that repeat from then on: the reminders
    // auto-commit, and the net sync when automatic downloading is on.
    if ("md:file:opened".equals(appevent)) {
      scheduleNextRemindersCommit(10);
      if (prefs.getBoolSetting(UserPreferences.NET_AUTO_SYNC, false)) {
        scheduleNetSync();
      }
    }
  }

  /** 
   * Other controllers can call this method to schedule a runnable on the free 
   * thread.  If the runnable is already in the list to be executed it won't be
   * run again.  If the runnable is currently running, however, it will be run again.
   */
  public void runOnBackgroundThread(Runnable runnable)  {
    
    // Null is ignored rather than queued, so run() never has to check for it.
    if (runnable==null) return;
    
    boolean addedIt = false;
    // run the runnable
    synchronized(runnables) {
      // The contains check and the add share one lock, so two callers can't both queue the same
      // runnable. Equality is by equals(), so an equal but distinct runnable is treated as a
      // duplicate.
      if (!runnables.contains(runnable)) {
        addedIt = true;
        runnables.add(runnable);
      }
    }
    if (addedIt) {
      synchronized(this) {
        // Wakes the loop from its 10 second wait so the new runnable starts right away.
        notify();
      }
    }
    
  }

  /** Tell the background thread not to start any new tasks and wait for all pending tasks to complete
   * before returning control to the caller.  This is particularly useful when shutting down. */
  public void waitForAllTasksToFinish() {
      // you can't call wait for unless you're a different thread
    if (Thread.currentThread().equals(this)) {
      // The loop below waits for this thread to die, so calling it from this thread would never
      // return.
      throw new RuntimeException("Error: BackgroundOpsThread.waitForAllTasksToFinish() was called from the backgroundops thread.");
    }
    allowNewTasks = false;
    while (isAlive()) {
      // keepRunning is cleared only once the queue is empty, so pending runnables finish before
      // the thread exits.
      if (runnables.size()<=0) {
        keepRunning=false;
      }
      synchronized(this) {
        notifyAll();
      }
      // Polls every 250 ms and keeps notifying, in case the thread went back into wait() between
      // checks.
      try { sleep(250); } catch (InterruptedException e) { e.printStackTrace(); }
    }
    // just to make sure ..
    keepRunning=false;
  }
  
  public void preferencesUpdated() {
    // Each preference change pulls the autosave forward to at most 20 seconds away; a later time
    // already scheduled is replaced by the earlier one.
    scheduleAutoSaveInSecondsFromNow(Common.AUTO_SAVE_INTERVAL_IN_SECONDS);
  }
  
  /** schedules a netsync download NOW */
  public void scheduleNetSync() {
    // we're not checking allowNewTasks in this case because syncing up
    // is something we want to do as the book closes ...
    nextNetSync =System.currentTimeMillis();
    // Net sync is not gated by allowNewTasks here, but run() only performs it while allowNewTasks
    // is true.
    synchronized(this) {
      notify();
    }
  }
  
  /**
   * Schedules an auto commit of reminders .
   */
  public void scheduleNextRemindersCommit(long secondsFromNow) {
    if (!allowNewTasks) return;
    // Negative delays are clamped to 0. For example, 10800 seconds becomes now plus 10,800,000 ms.
    long scheduledTime = System.currentTimeMillis()+(Math.max(0, secondsFromNow)*1000L);
	long nextTime = scheduledTime;
    if (nextAutocommit>0) {
        // An earlier pending commit is kept, so a later request never pushes back one already due.
        nextTime = Math.min(nextAutocommit, scheduledTime);
    }

    System.err.println("Scheduling next reminders auto-commit for "+new Date(nextTime)+"  (was previously scheduled for "+new Date(nextAutocommit)+")");
    nextAutocommit = nextTime;
    // this is not ideal, but it works.
    synchronized(this) {
      notify();
    }
  }

  /**
   * Schedules an auto save the specified number of seconds from now.
   */
  public void scheduleAutoSaveInSecondsFromNow(long inXSeconds) {
    if (!allowNewTasks) return;
    // Zero or negative delays cancel the pending autosave instead of running it now.
    if (inXSeconds <=0) {
      nextAutoSave = 0;
    } else {
      long nextTime = System.currentTimeMillis()+(inXSeconds*1000L);
      // Only moves the save earlier. With a save due in 5 seconds, a request for 20 seconds
      // changes nothing.
      if (nextAutoSave<=0 || nextAutoSave>nextTime) {
        nextAutoSave = nextTime;
        // this is not ideal, but it works.
        synchronized(this) {
          // queue the autosave task
          runnables.add(autoSaveTask);
        }
        synchronized(this) {
          notify();
        }
      }
    }
  }
  
  public void stopRunning() {
    keepRunning = false;
    allowNewTasks = false;
  }

  /** returns whether the background thread is still alive */
  public boolean isRunning() {
    return isAlive();
  }

  public void run() {
    
    // Keeps going after keepRunning is cleared until the queue is empty, so queued work still runs
    // during shutdown.
    while (keepRunning || runnables.size()>0) {

      // first run the runnables ...
      try {
        while (true) {
          Runnable nextRunnable = null;
          synchronized (runnables) {
            if (!runnables.isEmpty()) {
              nextRunnable = runnables.get(0);
              // FIFO order: the head is taken and removed under the same lock that
              // runOnBackgroundThread uses.
              runnables.remove(0);
            } else {
              nextRunnable = null;
            }
          }
          if (nextRunnable == null) {
            break;
          } else {
            try {
              nextRunnable.run();
            } catch (Throwable t) {
              // One failing runnable is logged and the queue keeps draining, so later runnables
              // still run.
              System.err.println("Runnable crashed: "+t.getLocalizedMessage());
              t.printStackTrace(System.err);
            }
          }
        }
      } catch (Throwable t) {
        t.printStackTrace(System.err);          
      }

      // Checked between every task so that stopRunning takes effect without waiting for the
      // remaining timed tasks.
      if (!keepRunning) {
        break;
      }
      
      long now = System.currentTimeMillis();
      // check if we should do a net sync
      try {
        if (allowNewTasks && nextNetSync!=0 && nextNetSync<=now) {
          // Cleared before running; the task sets the next time itself only if auto-download is
          // on.
          nextNetSync=0;
          // run the sync!
          netSyncTask.run();
        }
      } catch (Throwable t) {
        t.printStackTrace(System.err);
      }

      if (!keepRunning) {
        break;
      }
      
      // check if we should do auto-commit of reminders.
      try {
        if (allowNewTasks && nextAutocommit>0 && nextAutocommit<=now) {
          // Cleared first so a failed commit isn't retried each pass; autocommitReminders
          // reschedules itself in its finally block.
          nextAutocommit=0;
          autocommitReminders();
        }
      } catch (Throwable t) {
        t.printStackTrace(System.err);
      }


      if (!keepRunning) {
        break;
      }
      
      // check if we should do an autosave
      try {
        if (allowNewTasks && nextAutoSave!=0 && nextAutoSave<=now) {
          // we need to do an auto save now ..
          nextAutoSave=0;
          autoSaveTask.run();
        }
      } catch (Throwable t) {
        t.printStackTrace(System.err);
      }

      if (!keepRunning) {
        break;
      }
      
      try {
        synchronized(this) {
          // The 10 second timeout bounds how late a timed task can fire when nothing calls notify.
          wait(10000);
        }
      } catch (Throwable t) {
        t.printStackTrace(System.err);
      }

    }
    
    
  }

  // this is the task that is used to download
  private class DownloadAllTask implements Runnable {

    /**
     * Resolved once, when the task is created.
     */
    private String syncURI = URLUtil.getPelnoviaURL("netsync");

    public void run() {
      try  {
        main.showURL(syncURI);
      } catch (Throwable t) {
        t.printStackTrace(System.err);
      } finally {
        // we only schedule a subsequent auto download if the user has the right
        // preference.
        if (prefs.getBoolSetting("net.auto_download", false)) {
          // this checks for updates every 12 hours
          nextNetSync = System.currentTimeMillis()+(43200L*1000L);
        }          
      }
    }
  }

  // saves the current account book on this background thread
  private class AutoSaveTask implements Runnable {
  
    public void run() {
      try {
        // Defaults to true when the preference is unset. Every exit path still reschedules through
        // the finally block, so the 20 second checks continue even while saving is off.
        if (!prefs.getBoolSetting("save_periodically", true)) {
          // auto saving turned off...
          return;
        }
        AccountBook book = main.getCurrentAccountBook();
        if (book==null)
          return;
        Account a = book.getRootAccount();
        // A null root account means the book is not usable, so the save is skipped.
        if (a==null) {
          // it's probably being closed
          return;
        }
        book.save();    
      } finally {
        // This re-arms the next autosave only because run() zeroes nextAutoSave before running
        // this task. Otherwise the earlier-only rule would keep the old time.
        scheduleAutoSaveInSecondsFromNow(Common.AUTO_SAVE_INTERVAL_IN_SECONDS);      
      }
    }

  }
  
  private void autocommitReminders() {
	  try {
		  AccountBookWrapper file = main.getCurrentAccounts();
		  if (file==null) {
			  return;
		  }
		  AccountBook book = file.getBook();
		  if (book==null) {
			  return;
		  }
		  // only allow auto-commits if sync'ing is not enabled OR the local storage or preference
		  //  file has been specified with do_autocommits (and true).  This is primarily to deal with the case where there
		  //  are two users (or two computers) using the same datafile - we don't want two computers auto-commiting reminders
		  //  at the same time.
		  // added a special case where, by default, only the master node is allowed to auto-commit reminders.
		  if (!file.isSyncingEnabled() || book.getLocalStorage().getBoolean("do_autocommits", file.isMasterSyncNode())) {
			  System.err.println("Performing periodic reminders autocommitting on "+book+" at "+new Date());
			  book.getReminders().autoCommitReminders();
		  }
	  } finally {
		  System.currentTimeMillis();
		  // Repeats every 3 hours (10800 seconds), including after early returns or exceptions.
		  scheduleNextRemindersCommit(3*3600L);
	  }
  }


  
}
