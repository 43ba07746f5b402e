/*
 * Declares a page element that can be walked through its child nodes, with its text and enabled
 * state.
 */
package com.pelnovia.apps.md.controller.bot;

public interface RobotWebNode {
	
	java.util.List<RobotWebNode> subelements();

	String	getText();
	
	boolean	isEnabled();
	
}
