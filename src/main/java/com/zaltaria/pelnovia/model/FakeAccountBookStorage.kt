/*
 * AccountBookStorage subclass whose save notification does nothing, so changes never cause a save,
 * and which never stores authentication in the file.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.internal.AccountBookFileStorage
import com.zaltaria.internal.AccountBookStorage

internal class FakeAccountBookStorage(
    fakeBook: AccountBook,
    fileStorage: AccountBookFileStorage?,
) : AccountBookStorage(fakeBook, fileStorage) {

    override fun storageNeedsSaving() {
        // do nothing here!
    }

    override fun shouldStoreAuthenticationInFile(): Boolean {
        return false
    }
}
