package com.pelnovia.apps.md.view.resources;

/**
 * A value shown to the user by a localized label, found by its resource key.
 */
public interface DisplayableObject {
	/**
	 * The key the label is looked up by, in MDResourceProvider.
	 */
	public String getResourceKey();
}
