package com.pelnovia.apps.md.view.gui.editlistdlg;

/**
 * What happened to one item of a list edited in an EditStringListDialog.
 */
public enum EditCommandType {
  /** An item of the original list, kept as it was. */
  NONE,
  /** An item added in the dialog. */
  ADD,
  /** An item of the original list, renamed. */
  EDIT,
  /** An item of the original list, deleted. */
  DELETE
}
