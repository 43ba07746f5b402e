package com.pelnovia.apps.md.controller;

/** registered with classes that supply views of their information */
public interface ViewListener {
  /** called by model object when stuff in their list is modified */
  void viewListModified();
}
