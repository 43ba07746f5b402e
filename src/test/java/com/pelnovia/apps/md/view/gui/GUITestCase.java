package com.pelnovia.apps.md.view.gui;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** A test class that runs against the program's own Main and PelnoviaGUI with a new book open (TestGUI). */
public abstract class GUITestCase {

  /**
   * Static, so one temporary home and one running program serve every test in a class.
   */
  @TempDir
  protected static File home;
  protected static PelnoviaGUI gui;

  @BeforeAll
  @Timeout(60)
  static void startProgram() throws Exception {
    gui = TestGUI.start(home);
  }

  @AfterAll
  static void stopProgram() {
    TestGUI.stop(gui);
  }
}
