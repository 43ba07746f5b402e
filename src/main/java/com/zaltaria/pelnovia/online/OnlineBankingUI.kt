package com.zaltaria.pelnovia.online

/**
 * The user interface of online banking (downloads and imports), handed to the code that merges
 * downloaded transactions. The merge itself asks the user nothing: transactions that need the
 * user's attention are marked unconfirmed in the register, so no callback is needed there.
 */
interface OnlineBankingUI
