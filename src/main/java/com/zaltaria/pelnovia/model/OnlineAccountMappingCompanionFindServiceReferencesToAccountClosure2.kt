package com.zaltaria.pelnovia.model

/** Returns true if the serviceID in the link matches the supplied value. */
internal class OnlineAccountMappingCompanionFindServiceReferencesToAccountClosure2(private val serviceID: String) : (OnlineServiceLink) -> Boolean {
  /**
   * Compares by value; a null service id in the link never matches, since serviceID is non-null.
   */
  override fun invoke(link: OnlineServiceLink) = this.serviceID == link.onlineServiceID
}
