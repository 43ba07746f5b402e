package com.zaltaria.pelnovia.model

/**
 * The mapping that an online service keeps from its online account IDs to local accounts. Each
 * entry is stored in the service's record as "map.<online account id>" = uuid of the local account.
 */
class OnlineAccountMapping private constructor() {

  /** An online account as the service knows it: its display name and its online ID. */
  class NameAndID(@JvmField val accountName: String, @JvmField val accountID: String) {
    /**
     * Only the name is shown, so lists of these display the account names.
     */
    override fun toString(): String = accountName
  }

  companion object {
    const val MAPPING_KEY_PREFIX: String = "map."

    /**
     * Returns one link for every mapping entry, in any service of the account's book, that points
     * at the given account. Services without a usable service ID give no links. Returns null when
     * no service maps to the account.
     */
    @JvmStatic
    fun findServiceReferencesToAccount(account: Account): List<OnlineServiceLink>? {
      val accountUUID = account.getUUID()
      val links = ArrayList<OnlineServiceLink>()
      val services = account.book.getItemsWithType(OnlineService.SYNCABLE_TYPE_VALUE)
        .mapNotNull(OnlineAccountMappingCompanionFindServiceReferencesToAccountServicesClosure)
      for (service in services) {
        for ((key, mappedUUID) in service.info) {
          // Only keys with the prefix are mappings; the service's other info entries are skipped.
          if (!key.startsWith(MAPPING_KEY_PREFIX) || mappedUUID != accountUUID) continue
          // The rest of the key is the online ID: "map.12345" gives "12345".
          val onlineAccountID = key.substring(MAPPING_KEY_PREFIX.length)
          links.add(OnlineServiceLink(service.getTIKServiceID(), onlineAccountID, account))
        }
      }
      // a link without a service id can never be resolved to a service
      links.removeAll(OnlineAccountMappingCompanionFindServiceReferencesToAccountClosure)
      // Null rather than an empty list, so callers must check for null.
      return if (links.isEmpty()) null else links
    }
  }
}
