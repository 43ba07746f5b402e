/*
 * Callback that OnlineInfo.notifyServiceModified invokes on each registered listener, passing that
 * OnlineInfo.
 */
package com.zaltaria.pelnovia.model

interface OnlineInfoListener {
  fun onlineInfoModified(info: OnlineInfo?)
}
