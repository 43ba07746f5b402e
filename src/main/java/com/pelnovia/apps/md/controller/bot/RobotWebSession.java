/*
 * Declares the controls a bot uses to drive a web browser: loading URLs, clicking or filling
 * elements found by link text, XPath or node, waiting with float timeouts, walking the node tree,
 * reporting errors and collecting pages that match filter strings.
 */
package com.pelnovia.apps.md.controller.bot;

public interface RobotWebSession {
	
	String getHTML();
	
	void loadURL( String url_str );
	
	void setImportKnownFiles( boolean clear_downloads );
	
	boolean clickItemWithLinkText( String link_text );
	
	boolean clickItemWithXPath( String xpath_str );
	
	boolean setValueForXPath( String str_xpath, String str_value );

    boolean setValueForNode( RobotWebNode node, String str_value );
	
	void waitForLoadCompletion( float timeout );
	
	void setImplicitWait( float timeout );
	
	RobotWebNode getRootNode();
	
	java.util.List<RobotWebNode> nodesForXPath( String xpath_str );
	
	java.util.List<RobotWebNode> nodesForXPath( RobotWebNode later, String xpath_str );

    RobotWebNode nodeForXPath( String xpath_str );

    RobotWebNode nodeForXPath( RobotWebNode later, String xpath_str );

	void reportError( String str_msg );
	
	void beginCollectingPages( String xpath_fltr, String url_fltr, String cntnt_fltr, boolean do_clicks );
	
	java.util.List<RobotWebPage> getCollectedPages();
	
 }
