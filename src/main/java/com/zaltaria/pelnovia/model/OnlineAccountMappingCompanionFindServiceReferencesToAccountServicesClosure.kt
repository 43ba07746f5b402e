package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncableItem

/** Returns the item as an OnlineService, or null if it isn't one. */
internal object OnlineAccountMappingCompanionFindServiceReferencesToAccountServicesClosure : (SyncableItem?) -> OnlineService? {
  /**
   * Safe cast, so items of other types become null and can be dropped by a mapNotNull-style
   * caller.
   */
  override fun invoke(obj: SyncableItem?) = obj as? OnlineService
}
