package com.pelnovia.apps.md.controller;

import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.SecurityType;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.editlistdlg.EditCommandType;
import com.pelnovia.apps.md.view.gui.editlistdlg.EditStringListDialog;
import com.pelnovia.apps.md.view.gui.editlistdlg.EditStringListResult;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Routines that work on the EditStringListDialog to support editing list of subtypes 
 * for securities.
 */
public final class EditSecuritySubtypes {
  /**
   * Stateless method that does not require an instance of this class to be created.  It creates,
   * initializes and returns an EditStringListDialog that is populated with the subtypes for the
   * specified SecurityType.
   * @param mdGui used to get localized strings for display in the dialog.
   * @param parent the parent frame of the dialog.
   * @param subTypeManager that manages the list of SecurityType and SecuritySubType values.
   * @param secType used to get the localized SecurityType label used in the prompt of the dialog.
   * @return an EditStringListDialog that is suitable for collecting changes to the subtype list
   * associated with the specified SecurityType.
   */
  public static EditStringListDialog buildSubtypeEditor(PelnoviaGUI mdGui,
      Frame parent, SecuritySubtypeManager subTypeManager, SecurityType secType) {
    // The prompt is the localized security type label followed by the localized "sec_subtype"
    // text.
    EditStringListDialog editor = new EditStringListDialog(parent, mdGui);
    
    StringBuffer prompt = new StringBuffer(mdGui.getStr(secType.getResourceKey()));
    prompt.append(" ");
    prompt.append(mdGui.getStr("sec_subtype"));
    List<String> current = subTypeManager.getSubTypeList(secType);
    
    // The in-use list is parallel to current: entry i lists the accounts using subtype i.
    List<List<String>> inUse = getSubTypesInUse(secType, mdGui.getCurrentAccount(), current);
    String newItemName = mdGui.getStr("sec_subtype");
    String inUseTooltip = mdGui.getStr("subtype_inuse_tip");
        
    editor.init(current, inUse, prompt.toString(), newItemName, inUseTooltip);
    return editor;
  }
  
  /**
   * Stateless method that does not require an instance of this class to be created.  It
   * processes the results on the list that has been edited and creates a List of Strings
   * that are the edited values that the user put on the list.
   * @param secType the security type whose subtypes were edited.
   * @param editedList the results of the edits.
   * @param rootAccount the root of the account tree, so renamed subtypes can be applied to the accounts.
   * @return List of Strings that represent the edited subtypes.
   */
  public static List<String> processSubtypeEdits(SecurityType secType,
      List<EditStringListResult> editedList, Account rootAccount) {
    // Output order follows the edited list, with deleted items dropped.
    List<String> result = new ArrayList<String>(editedList.size());
    for (EditStringListResult item : editedList) {
      if (EditCommandType.DELETE.equals(item.getCommandType())) {
        // skip this item
        continue;
      }
      
      if (EditCommandType.EDIT.equals(item.getCommandType())) {
        // apply the renamed subtype to the accounts
        replaceSubType(rootAccount, secType, item.getOriginalText(), item.getEditedText());
      }
      
      // For non-edit commands the edited text is the value kept.
      result.add(item.getEditedText());
    }
    return result;
  }

  /**
   * Finds the list of accounts that are using the subtypes in the specified list for the specified
   * security type. Each item in the returned list is a List of String that are the full account name
   * for each account using the corresponding subtype. If no accounts are using a subtype, the
   * list will be empty to indicate that the subtype is not used by any Accounts.
   * @param secType only returns accounts that have this security type.
   * @param rootAccount that is the root of the Account tree.
   * @param current of subTypes that we want to find which accounts are using each subtype.
   * @return list of String that are full account names of accounts using the corresponding
   * subtype from the current list.
   */
  private static List<List<String>> getSubTypesInUse(SecurityType secType,
      Account rootAccount, List<String> current) {
    List<List<String>> result = new ArrayList<List<String>>(current.size());
    for (String subType : current) {
      // Null or empty subtypes get an empty list so the indexes stay aligned with current.
      if (subType == null || subType.length() == 0) {
        // this is not a valid subtype so no accounts are using it
        List<String> notUsed = Collections.emptyList();
        result.add(notUsed);
      } else {
        List<String> users = new ArrayList<String>();
        buildSubtypeUserList(rootAccount,secType,subType,users);
        result.add(users);
      }
    }
    return result;
  }
  /**
   * Depth-first walk of the whole tree, appending the full names of matching security accounts to
   * users.
   */
  private static void buildSubtypeUserList(Account parent, SecurityType secType,
      String subType, List<String> users) {
    if (parent.getAccountType() == Account.AccountType.SECURITY
        && secType.equals(parent.getSecurityType())
        && subType.equals(parent.getSecuritySubType())) {
      users.add(parent.getFullAccountName());
    }
    for (int childIndex = 0; childIndex < parent.getSubAccountCount(); childIndex++) {
      buildSubtypeUserList(parent.getSubAccount(childIndex), secType, subType, users);
    }
  }

  /**
   * Changes matching accounts in place; accounts under other security types are left alone even if
   * their subtype text is the same.
   */
  private static void replaceSubType(Account parent,SecurityType secType,
      String subType, String newType) {
    if (parent.getAccountType() == Account.AccountType.SECURITY
        && secType.equals(parent.getSecurityType())
        && subType.equals(parent.getSecuritySubType())) {
      parent.setSecuritySubType(newType);
    }
    for (int childIndex = 0; childIndex < parent.getSubAccountCount(); childIndex++) {
      replaceSubType(parent.getSubAccount(childIndex), secType, subType, newType);
    }
  }

  // This is a utility class that only has static methods so it should not be instantiated
  private EditSecuritySubtypes() {
  }
}
