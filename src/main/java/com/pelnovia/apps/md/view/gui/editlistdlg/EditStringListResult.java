package com.pelnovia.apps.md.view.gui.editlistdlg;

/**
 * One item of a list edited in an EditStringListDialog: what was done to it, its text in the
 * original list (null for an added item) and its text after editing (for a deleted item, the
 * original text).
 */
public class EditStringListResult {

  private final EditCommandType commandType;
  private final String originalText;
  private final String editedText;

  /**
   * For ADD, originalText is null. For DELETE, both texts are the original. The values are stored
   * as given, with no checks.
   */
  public EditStringListResult(EditCommandType commandType, String originalText, String editedText) {
    this.commandType = commandType;
    this.originalText = originalText;
    this.editedText = editedText;
  }

  public EditCommandType getCommandType() {
    return commandType;
  }

  public String getOriginalText() {
    return originalText;
  }

  public String getEditedText() {
    return editedText;
  }
}
