/*
 * Keeps the subtype names for each security type in one synced book item with id
 * "security_subtypes", stored as one string-list parameter per type. The constructor finds or
 * creates that item. Once per book's local storage, it also migrates lists from user preferences.
 * For each of six types, an empty list is seeded with localized defaults, and preference entries
 * not already present are appended. The item is synced only if something changed. Afterwards
 * callers use getSubTypeList and setSubTypeList, and changes made through the setter reach the
 * book only when save is called.
 */
package com.pelnovia.apps.md.controller;

import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.LocalStorage;
import com.zaltaria.pelnovia.model.PelnoviaSyncableItem;
import com.zaltaria.pelnovia.model.SecurityType;
import com.zaltaria.util.StreamVector;
import com.pelnovia.apps.md.view.resources.MDResourceProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A file that manages the subtypes for all the security types
 */
public class SecuritySubtypeManager
{
	/**
	 * Flag in the book's local storage; once it is stored as true, migration is skipped on every
	 * later construction.
	 */
	private static final String MIGRATED_SUBTYPES_STORAGE_KEY = "migrated_secsubtypes";
	
	private PelnoviaSyncableItem subtypesItem;
	private AccountBook book;
	
	public SecuritySubtypeManager(AccountBook book, UserPreferences prefs, MDResourceProvider resources)
	{
		this.book = book;
		
		PelnoviaSyncableItem item = book.getItemForID("security_subtypes");
		if (item == null)
		{
			// A newly created item is synced here only if the migration below changes it.
			item = new PelnoviaSyncableItem(book);
			item.setParameter("id", "security_subtypes");
			item.setParameter("obj_type", "secsubtypes");
		}
		
		this.subtypesItem = item;
		
		//
		// migrate any subtypes that are stored in user-preferences over to this object
		//
		LocalStorage storage = book.getLocalStorage();
		if (!storage.getBoolean(MIGRATED_SUBTYPES_STORAGE_KEY, false))
		{
			boolean needsSyncing = false;
			List<String> settings = null;
			
			settings = getMigrationStringList(prefs, "gui.secSubType_mutual");
			// The merge call comes before "||" so that it always runs. With the operands reversed,
			// short-circuiting would skip every later type once one type had returned true.
			needsSyncing = mergeSettingsIntoItem(SecurityType.MUTUAL, settings, resources) || needsSyncing;
			
			settings = getMigrationStringList(prefs, "gui.secSubType_bond");
			needsSyncing = mergeSettingsIntoItem(SecurityType.BOND, settings, resources) || needsSyncing;
			
			settings = getMigrationStringList(prefs, "gui.secSubType_cd");
			needsSyncing = mergeSettingsIntoItem(SecurityType.CD, settings, resources) || needsSyncing;
			
			settings = getMigrationStringList(prefs, "gui.secSubType_option");
			needsSyncing = mergeSettingsIntoItem(SecurityType.OPTION, settings, resources) || needsSyncing;
			
			settings = getMigrationStringList(prefs, "gui.secSubType_other");
			needsSyncing = mergeSettingsIntoItem(SecurityType.OTHER, settings, resources) || needsSyncing;
			
			settings = getMigrationStringList(prefs, "gui.secSubType_stock");
			needsSyncing = mergeSettingsIntoItem(SecurityType.STOCK, settings, resources) || needsSyncing;
			
			if (needsSyncing)
				item.syncItem();
			
			// mark that we've migrated the items
			storage.put(MIGRATED_SUBTYPES_STORAGE_KEY, true);
			// The flag is saved even when no preference lists existed or nothing changed, so
			// migration runs at most once.
			storage.save();
		}
	}
	
	/**
	 * Merges the settings into the item, returns true if the item was updated
	 */
	private boolean mergeSettingsIntoItem(SecurityType subtypeID, List<String> subtypesFromPrefs, MDResourceProvider resources)
	{
		boolean itemsWereMerged = false;
		boolean listWasUpdated = false;
		// The stored list is copied into an ArrayList so entries can be appended whatever list
		// type the item returns, and the item changes only at the end.
		List<String> subtypes = new ArrayList<String>(getSubTypeList(subtypeID));
		
		//
		// ensure that the list isn't empty -- if it is, add the default values to kick off the item
		//
		if (subtypes.size() <= 0)
		{
			// An empty list is seeded with defaults, and this counts as a change. For example,
			// with an empty bond list and prefs ["Treasury"], the result is the four bond defaults
			// followed by "Treasury", and the method returns true.
			subtypes.addAll(getDefaultSubtypes(subtypeID, resources));
			itemsWereMerged = true;
			listWasUpdated = true;
		}
		
		//
		// merge in the subtypes from the preferences, for any of them that are unknown
		//
		if (subtypesFromPrefs != null)
		{
			for (String subtypeFromPref: subtypesFromPrefs)
			{
				// The match is exact and case-sensitive. Duplicates within the preference list are
				// also dropped, because entries already added are found here.
				if (!subtypes.contains(subtypeFromPref))
				{
					subtypes.add(subtypeFromPref);
					itemsWereMerged = true;
				}
			}
		}
		
		//
		// update the item
		//
		if (listWasUpdated || itemsWereMerged)
			setSubTypeList(subtypeID, subtypes);
		return itemsWereMerged;
	}
	
	/**
	 * Gets the subtypes from a vector from the preferences
	 */
	private List<String> getMigrationStringList(UserPreferences prefs, String prefsKey)
	{
		// A missing preference gives null, which mergeSettingsIntoItem treats as having no entries
		// to merge.
		StreamVector vector = prefs.getVectorSetting(prefsKey, null);
		if (vector == null)
			return null;
		
		ArrayList<String> list = new ArrayList<String>(vector.size());
		for (Object item: vector)
			list.add(item.toString());
		return list;
	}
	
	//
	// SECURITY
	//
	
	private String getSubtypeListID(SecurityType securityType)
	{
		// Each security type maps to its own parameter name in the item. Any type not listed
		// shares the name "unknown".
		switch (securityType)
		{
		case CD:
			return "cd";
		case BOND:
			return "bond";
		case MUTUAL:
			return "mutual";
		case STOCK:
			return "stock";
		case OPTION:
			return "option";
		case OTHER:
			return "other";
		default:
			return "unknown";
		}
	}
	
	public List<String> getSubTypeList(SecurityType securityType)
	{
		return subtypesItem.getStringListParameter(getSubtypeListID(securityType));
	}
	
	public void setSubTypeList(SecurityType securityType, List<String> subTypes)
	{
		subtypesItem.setParameter(getSubtypeListID(securityType), subTypes);
	}
	
	/**
	 * Pushes all pending setSubTypeList changes to the book by syncing the item.
	 */
	public void save()
	{
		subtypesItem.syncItem();
	}
	
	private List<String> getDefaultSubtypes(SecurityType securityType, MDResourceProvider resources)
	{
		switch (securityType)
		{
		case CD:
			return Arrays.asList(resources.getStr("cdSubType_fixed"), resources.getStr("cdSubType_variable"),
	                resources.getStr("cdSubType_callable"), resources.getStr("cdSubType_liquid"),
	                resources.getStr("cdSubType_bumpup"), resources.getStr("cdSubType_broker"), resources.getStr("cdSubType_zerocoupon"));
		case BOND:
			return Arrays.asList(resources.getStr("bondSubType_corp"), resources.getStr("bondSubType_muni"), resources.getStr("bondSubType_revenue"), resources.getStr("bondSubType_junk"));
		case MUTUAL:
			return Arrays.asList(resources.getStr("mutualSubType_US"), resources.getStr("mutualSubType_intl"), resources.getStr("mutualSubType_bond"), resources.getStr("mutualSubType_balanced"), resources.getStr("mutualSubType_money"), resources.getStr("mutualSubType_etf"));
		case OPTION:
			return Arrays.asList(resources.getStr("optionSubType_nonqual"), resources.getStr("optionSubType_incentive"));
		case OTHER:
			return Arrays.asList(resources.getStr("otherSubType_realestate"), resources.getStr("otherSubType_gold"), resources.getStr("otherSubType_oil"));
		// The default branch covers STOCK and any other unlisted type, so all of them get the
		// stock defaults. All defaults are resource strings, so their text depends on the
		// resources passed in at migration time.
		default:
			return Arrays.asList(resources.getStr("stockSubType_largecap"), resources.getStr("stockSubType_midcap"), 
							     resources.getStr("stockSubType_smallcap"), resources.getStr("stockSubType_growth"), resources.getStr("stockSubType_value"));
		}
	}
	
	
}
