package com.zaltaria.pelnovia.model

/** Converts a NameAndID to a String, containing just the name. */
internal object OnlineAccountMappingKnownOnlineAccountsClosure3 : (OnlineAccountMapping.NameAndID) -> String {
  /**
   * Only the name is kept, so entries with the same name but different ids give equal strings.
   */
  override fun invoke(o: OnlineAccountMapping.NameAndID) = o.accountName
}
