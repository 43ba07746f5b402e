/*
 * Lists the account book's online services by taking the items of type "olsvc" that are
 * OnlineService instances, and relays change notices to listeners. Adding and removing a listener
 * lock this object. Notification copies the list under that lock and calls each listener outside
 * it, so callbacks can register or unregister without disturbing the loop.
 */
package com.zaltaria.pelnovia.model

class OnlineInfo internal constructor(private val book: AccountBook) {

  private val listeners = ArrayList<OnlineInfoListener>()

  fun getAllServices(): List<OnlineService> {
    val services = ArrayList<OnlineService>()
    for (item in book.getItemsWithType("olsvc")) {
      if (item is OnlineService) services.add(item)
    }
    return services
  }

  fun notifyServiceModified(svc: OnlineService?) {
    for (listener in synchronized(this) { ArrayList(listeners) }) {
      listener.onlineInfoModified(this)
    }
  }

  @Synchronized
  fun addListener(listener: OnlineInfoListener) {
    // Adding and removing are synchronized; notification iterates over a copy of the list.
    listeners.add(listener)
  }

  @Synchronized
  fun removeListener(listener: OnlineInfoListener) {
    listeners.remove(listener)
  }

}
