/*
 * Saves one online banking service with an account link of each kind, a payee and a payment on
 * checking, a mail message on the service, and one downloaded transaction in each linked account.
 * It then reopens the book and checks that all of these come back on the right accounts, and that
 * an unlinked account has none.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.pelnovia.model.Account.AccountType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class OnlineBankingDataTest {

    @TempDir
    lateinit var tmp: File

    /**
     * Each banking service link becomes institution name, a slash and the account ID; a link whose
     * service is missing shows as null before the slash.
     */
    private fun links(acct: Account) = acct.getBankingServices().map { it.getService()?.fIName + "/" + it.accountID }

    private fun downloads(acct: Account): List<String> {
        // One line per downloaded transaction: FI transaction ID, name, amount in cents and posted
        // date.
        val list = acct.getDownloadedTxns()!!
        return (0 until list.getTxnCount()).map { with(list.getTxn(it)!!) { "$fiTxnId $name $amount $datePostedInt" } }
    }

    @Test
    fun servicesPayeesPaymentsMailAndDownloadsSurviveAReopen() {
        var book = TestBooks.create(tmp)
        val checking = TestBooks.account(book, AccountType.BANK, "Checking")
        val savings = TestBooks.account(book, AccountType.BANK, "Savings")
        TestBooks.account(book, AccountType.BANK, "Cash")
        val svc = OnlineService(book)
        svc.setFIName("First Bank"); svc.setFIOrg("FB"); svc.setFIId("123")
        // savings is linked through the service's account mapping, checking through its own olblink parameter
        svc.setParameter(OnlineAccountMapping.MAPPING_KEY_PREFIX + "SAV-9", savings.getUUID())
        svc.syncItem()
        // The account ID is tied to svc through its service ID, which is why checking's link later
        // reads First Bank/CHK-1.
        checking.setOnlineIDForServiceID(svc.getTIKServiceID(), "CHK-1")
        val payees = checking.getOnlinePayees()
        val payee = payees.newPayee(); payee.setPayeeName("Power Co"); payee.setPayeeListID("P1")
        // Payees, payments, mail and downloads each live in their own list, which is synced on its
        // own after the new entry is added.
        payees.addNewPayee(payee); payees.syncItem()
        val payments = checking.getOnlinePayments()
        // The payment is made for the payee just added, and its amount is kept as the text given.
        val payment = payments.newPayment(payee); payment.setPaymentID("PM1"); payment.setAmount("42.00")
        payments.addNewPayment(payment); payments.syncItem()
        checking.syncItem()
        val mails = svc.getMail()
        val mail = mails.newMail(); mail.mailID = "M1"; mail.subject = "Statement ready"
        mails.addNewMail(mail); mails.syncItem()
        for ((acct, fitid) in listOf(checking to "T1", savings to "T2")) {
            val list = acct.getDownloadedTxns()!!
            val t = list.newTxn(); t.fiTxnId = fitid; t.name = "Dl $fitid"; t.amount = -1234L; t.datePostedInt = 20240110
            list.addNewTxn(t); list.syncItem()
        }

        book = TestBooks.reopen(book)
        val chk = TestBooks.byName(book, "Checking")
        val sav = TestBooks.byName(book, "Savings")
        val cash = TestBooks.byName(book, "Cash")
        assertEquals(listOf("First Bank/CHK-1"), links(chk))
        assertEquals(listOf("First Bank/SAV-9"), links(sav))
        // Cash has no link of either kind, so it gets no entries.
        assertEquals(listOf<String>(), links(cash))
        assertEquals("Power Co", chk.getOnlinePayees().getPayeeByListID("P1")?.getPayeeName())
        assertEquals(1, chk.getOnlinePayments().getPaymentCount())
        assertEquals("42.00", chk.getOnlinePayments().getPaymentByID("PM1")?.getAmount())
        assertEquals(listOf("Statement ready"), book.onlineInfo.getAllServices().single().getMail().allMessages.map { it.subject })
        assertEquals(listOf("T1 Dl T1 -1234 20240110"), downloads(chk))
        assertEquals(listOf("T2 Dl T2 -1234 20240110"), downloads(sav))
        // Cash was given no downloads, yet getDownloadedTxns still returns a list for it, as the
        // non-null assertion in downloads requires.
        assertEquals(listOf<String>(), downloads(cash))
    }
}
