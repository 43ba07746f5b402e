/*
 * Declares a collected page as its contents, its URL and its headers, each name mapping to a list
 * of values.
 */
package com.pelnovia.apps.md.controller.bot;

import java.util.Map;

public interface RobotWebPage {
	
	String getPageContents();
	
	String getPageURL();

    Map<String,java.util.List<String>> getHeaders();
}
