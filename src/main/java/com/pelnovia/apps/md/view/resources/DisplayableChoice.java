package com.pelnovia.apps.md.view.resources;

/**
 * Holds a value for a list or combo box, which shows it by its localized label.
 */
public class DisplayableChoice<T extends DisplayableObject> {

	private final MDResourceProvider resources;
	private final T value;

	/**
	 * Holds the provider to look up the label each time it is shown, not once.
	 */
	public DisplayableChoice(MDResourceProvider resources, T value) {
		this.resources = resources;
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	/** The localized label of the value, as list cells and combo boxes show it. */
	@Override
	public String toString() {
		// A null value shows as a blank entry.
		if (value == null) {
			return "";
		}
		return resources.getStr(value.getResourceKey());
	}
}
