package com.zaltaria.pelnovia.model

import com.zaltaria.util.StringUtils

/** Returns true if the link has an empty service id. */
internal object OnlineAccountMappingCompanionFindServiceReferencesToAccountClosure : (OnlineServiceLink) -> Boolean {
  /**
   * Matches both null and empty service ids, so links that never had a service assigned are found.
   */
  override fun invoke(link: OnlineServiceLink) = StringUtils.isEmpty(link.onlineServiceID)
}
