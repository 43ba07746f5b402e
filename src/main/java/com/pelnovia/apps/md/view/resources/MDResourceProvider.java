package com.pelnovia.apps.md.view.resources;

import com.pelnovia.apps.md.view.gui.MDStrings;

import java.awt.Image;

import javax.swing.Icon;

/** An interface to access resources for the UI */

public interface MDResourceProvider {
	/**
	 * Looks up a UI string by its key.
	 */
	public String getStr(String key);
	public MDStrings strings();

	/**
	 * Image and icon resources are looked up by key.
	 */
	public Image getImage(String key);
	public Icon getIcon(String key);

	public Resources getResources();
}
