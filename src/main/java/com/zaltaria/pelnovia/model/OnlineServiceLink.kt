package com.zaltaria.pelnovia.model

import com.zaltaria.util.StringUtils

/**
 * Links one account to an online service by ID. The service lookup runs once and its result is
 * kept, so the ID never changes after construction.
 */
class OnlineServiceLink(
    @JvmField val onlineServiceID: String,
    @JvmField val accountID: String,
    private val account: Account
) {

    private var resolvedService: OnlineService? = null
    private var haveResolvedService = false

    fun getService(): OnlineService? {
        if (StringUtils.isBlank(onlineServiceID)) {
            return null
        }
        // The flag is separate from resolvedService so that a failed lookup (null) is also
        // remembered and not searched again.
        if (haveResolvedService) {
            return resolvedService
        }
        val allServices = account.book.onlineInfo.getAllServices()
        // first, go through and look for a Service with a matching tikid.
        for (svc in allServices) {
            val tikID = svc.getTIKServiceID()
            if (StringUtils.isBlank(tikID)) {
                continue
            }
            if (tikID == onlineServiceID) {
                resolvedService = svc
                haveResolvedService = true
                return svc
            }
        }
        // if none found above, revert to the older linkage config by comparing
        // the onlineServiceID with the Service ID.
        for (svc in allServices) {
            if (svc.serviceId == onlineServiceID) {
                resolvedService = svc
                haveResolvedService = true
                return svc
            }
        }

        // Services added to the book after this point are not seen by this link.
        haveResolvedService = true
        return null
    }

    fun addIfUniqueAndFound(links: MutableList<OnlineServiceLink>) {
        val service: OnlineService = getService() ?: return
        // now iterate through current links, seeing if there is one that is equal
        for (link in links) {
            val otherService = link.getService() ?: continue
            // Accounts are compared by identity, not equality.
            if (link.accountID == accountID
                && link.account === account
                && service == otherService
            ) {
                // found a match!  bail!
                return
            }
        }
        links.add(this)
    }
}
