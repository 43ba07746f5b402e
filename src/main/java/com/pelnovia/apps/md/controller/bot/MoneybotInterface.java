/*
 * Declares what a bot can ask of its host: a web session to drive, reading and setting transaction
 * fields, and finding accounts by type or ID.
 */
package com.pelnovia.apps.md.controller.bot;

import com.zaltaria.pelnovia.model.Account;

public interface MoneybotInterface {

	RobotWebSession		getWebBot();
	
	void				closeWebBot();
	
	String 				getField( Object txn, String category, String role, String key, String name, boolean required );
	
	void 				setField( Object txn, String group_name, String role, boolean importing );
	
	java.util.List<Account> accountsWithType( String t );
	
	Account				getAccountForID( String str_id );
}
