/*
 * Keeps check-number options in a SyncRecord and exposes each option as a typed property that
 * reads and writes that record under a fixed key. The getters pass defaults: true for both include
 * flags, the account-scoped recents option, and 20 for the recents limit.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncRecord

class CheckNumSettings {
    val info: SyncRecord

    constructor() {
        this.info = SyncRecord()
    }

    constructor(syncInfo: SyncRecord) {
        // The record is a new instance filled from syncInfo, so the setters write into this
        // object's own record rather than into the one passed in.
        this.info = SyncRecord()
        this.info.putAll(syncInfo)
    }

    var popupStrings: List<String>?
        get() = info.getStringList("list")
        set(popupStrings: List<String>?) {
            info.put("list", popupStrings)
        }

    var includeNextCheckNumber: Boolean
        get() = info.getBoolean("include_nextnum", true)
        set(includeIt: Boolean) {
            info.put("include_nextnum", includeIt)
        }

    var includePrintCheckMarker: Boolean
        get() = info.getBoolean("include_print", true)
        set(includeIt: Boolean) {
            info.put("include_print", includeIt)
        }

    /**
     * Stored under its lowercase string form; reads go back through fromString.
     */
    var recentsOption: IncludeRecentsOption
        get() = IncludeRecentsOption.fromString(
            info.getStr(
                "recents",
                IncludeRecentsOption.ACCOUNT.stringValue()
            )
        )
        set(includeRecents: IncludeRecentsOption) {
            info.put("recents", includeRecents.stringValue())
        }

    var maximumRecents: Int
        get() = info.getInt("max_recents", 20)
        set(maxNumber: Int) {
            info.put("max_recents", maxNumber)
        }

    enum class IncludeRecentsOption {
        GLOBAL, ACCOUNT, NONE;

        fun stringValue(): String {
            return when (this) {
                GLOBAL -> "global"
                ACCOUNT -> "acct"
                NONE -> "none"
            }
        }

        companion object {
            /**
             * Matching ignores case; null or any text other than "global" or "none" yields
             * ACCOUNT, which is also how "acct" maps back.
             */
            fun fromString(str: String?): IncludeRecentsOption {
                if (str.equals("global", ignoreCase = true)) {
                    return GLOBAL
                } else if (str.equals("none", ignoreCase = true)) {
                    return NONE
                } else {
                    return ACCOUNT
                }
            }
        }
    }
}
