/*
 * Records investment transactions in an investment account, either through InvestFields or as raw
 * splits, saves and reopens the book, and checks share balances, 2023 sale gains from
 * CostCalculation, and that InvestFields reads the same fields back from stored transactions.
 * Securities use four decimal places and amounts are in cents, so shares of 100000 are 10 shares
 * and an amount of 100000 is 1000.00.
 */
package com.zaltaria.pelnovia.model

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** Buy, sell and dividend transactions through InvestFields; cost basis and capital gains through CostCalculation. */
class InvestmentsTest {

    @TempDir
    lateinit var tmp: File

    /**
     * Builds one investment transaction of the given type: setFieldStatus prepares the fields for
     * that type and transaction before they are filled, storeFields writes them into the
     * transaction, and syncItem saves it.
     */
    private fun invest(book: AccountBook, inv: Account, type: InvestTxnType, date: Int, sec: Account, shares: Long,
                       price: Double, amount: Long, category: Account? = null): ParentTxn {
        val ptxn = ParentTxn.makeParentTxn(book, date, date, System.currentTimeMillis(), "", inv, type.name)
        val fields = InvestFields()
        fields.setFieldStatus(type, ptxn)
        fields.date = date
        fields.taxDate = date
        fields.payee = type.name
        fields.security = sec
        fields.shares = shares
        fields.price = price
        fields.amount = amount
        fields.category = category
        fields.storeFields(ptxn)
        ptxn.syncItem()
        return ptxn
    }

    /**
     * Gains from sales dated in 2023, with cost worked out as of the last day of that year; the
     * account is found by its full name, parent and child joined by a colon.
     */
    private fun gains(book: AccountBook, name: String): CapitalGainResult =
        CostCalculation(TestBooks.byName(book, name), 20231231).getSaleGainsForDateRange(DateRange(20230101, 20231231))

    @Test
    fun buySellDividendGainsAndLotsSurviveAReopen() {
        var book = TestBooks.create(tmp)
        val inv = TestBooks.account(book, Account.AccountType.INVESTMENT, "Broker")
        val bank = TestBooks.account(book, Account.AccountType.BANK, "Bank")
        val divs = TestBooks.account(book, Account.AccountType.INCOME, "Dividends")
        // Each security needs its own SECURITY currency registered in the table and a SECURITY
        // account under the broker that uses it; the rate of 0.01 means one base unit buys a
        // hundredth of a share, a price of 100 per share.
        fun security(name: String, average: Boolean): Account {
            val curr = CurrencyType(book.currencies)
            curr.setIDString(name)
            curr.currencyType = CurrencyType.Type.SECURITY
            curr.decimalPlaces = 4
            curr.setRate(0.01, null)
            book.currencies.addCurrencyType(curr)
            curr.syncItem()
            val sec = TestBooks.account(book, Account.AccountType.SECURITY, name, inv)
            sec.setCurrencyType(curr)
            sec.usesAverageCost = average
            sec.syncItem()
            return sec
        }
        // average cost: buy 10 at 100, dividend 20, sell 5 at 150
        val avg = security("Avg", true)
        invest(book, inv, InvestTxnType.BUY, 20230110, avg, 100000, 100.0, 100000)
        // A dividend carries no shares and no price, only the 20.00 amount and the Dividends
        // category.
        val div = invest(book, inv, InvestTxnType.DIVIDEND, 20230301, avg, 0, 0.0, 2000, divs)
        invest(book, inv, InvestTxnType.SELL, 20230601, avg, 50000, 150.0, 75000)
        // lots: 10 at 10 (2020) and 10 at 20 (2023); 15 sold at 30 taking all of the first lot
        val lots = security("Lots", false)
        val b1 = TxnUtil.getSecurityPart(invest(book, inv, InvestTxnType.BUY, 20200105, lots, 100000, 10.0, 10000))!!
        val b2 = TxnUtil.getSecurityPart(invest(book, inv, InvestTxnType.BUY, 20230105, lots, 100000, 20.0, 20000))!!
        val sell = invest(book, inv, InvestTxnType.SELL, 20230601, lots, 150000, 30.0, 45000)
        // Names the lots the sale draws on as buy UUID and shares: all 10 shares of the 2020 buy
        // and 5 of the 2023 buy. The parameter is set after invest has already saved the sale, so
        // the sale is synced again.
        TxnUtil.getSecurityPart(sell)!!.setParameter("cost_basis", "${b1.getUUID()}:100000;${b2.getUUID()}:50000;")
        sell.syncItem()
        // a 2:1 split between a buy of 10 at 100 and a sale of 10 (new) shares at 60
        val split = security("Split", true)
        invest(book, inv, InvestTxnType.BUY, 20230110, split, 100000, 100.0, 100000)
        // The split is dated between the buy and the sale, so the 10 shares bought count as 20 at
        // the sale.
        split.getCurrencyType().addStockSplitInt(20230301, 2.0, 1, 2)
        invest(book, inv, InvestTxnType.SELL, 20230601, split, 100000, 60.0, 60000)
        // a buy from another account whose splits carry no investment tags
        val other = security("Other", true)
        // Built from raw splits, not InvestFields: only the transaction type is set, so reading it
        // back has to find the transfer account and security from the split accounts.
        val xfr = ParentTxn.makeParentTxn(book, 20230110, 20230110, System.currentTimeMillis(), "", inv, "Buy")
        xfr.investTxnType = InvestTxnType.BUY_XFER
        xfr.addSplit(SplitTxn.makeSplitTxn(xfr, -100000, -100000, 1.0, bank, "Buy", -1, AbstractTxn.ClearedStatus.UNRECONCILED.code))
        xfr.addSplit(SplitTxn.makeSplitTxn(xfr, 100000, 100000, 1.0, other, "Buy", -1, AbstractTxn.ClearedStatus.UNRECONCILED.code))
        xfr.syncItem()

        book = TestBooks.reopen(book)
        // Balances are computed again after the reopen, before any balance is read.
        book.refreshAccountBalances()
        // 10 shares bought less 5 sold leaves 5; the dividend does not change the share count.
        assertEquals(50000L, TestBooks.byName(book, "Broker:Avg").balance)
        val g = gains(book, "Broker:Avg")
        assertEquals(50000L, g.totSaleShares)
        // Average cost is 100.00 a share, so the 5 shares sold carry 500.00 of basis; 750.00 of
        // proceeds less that gives 250.00, short-term since the shares were held only from January
        // to June 2023.
        assertEquals(50000L, g.totSaleBasis)
        assertEquals(25000L, g.totSaleGainsShort)
        assertEquals(0L, g.totSaleGainsLong)
        val fields = InvestFields()
        // The same InvestFields is reused: each setFieldStatus call reloads it from the stored
        // transaction it is given.
        fields.setFieldStatus(book.transactionSet.getTxnByID(div.getUUID())!!.parentTxn)
        assertEquals(InvestTxnType.DIVIDEND, fields.txnType)
        assertEquals(2000L, fields.amount)
        assertSame(TestBooks.byName(book, "Dividends"), fields.category)
        val l = gains(book, "Broker:Lots")
        assertEquals(20000L, l.totSaleBasis) // 100 (long) + 100 (short)
        // The 10 shares from the 2020 lot sold at 30 gain 300.00 less 100.00, or 200.00 long-term;
        // the 5 from 2023 gain 150.00 less 100.00, or 50.00 short-term.
        assertEquals(20000L, l.totSaleGainsLong)
        assertEquals(5000L, l.totSaleGainsShort)
        val s = gains(book, "Broker:Split")
        // Half of the 20 post-split shares are sold, so half the 1000.00 basis, 500.00, is set
        // against 600.00 of proceeds for a 100.00 gain.
        assertEquals(50000L, s.totSaleBasis)
        assertEquals(10000L, s.totSaleGains)
        fields.setFieldStatus(book.transactionSet.getTxnByID(xfr.getUUID())!!.parentTxn)
        assertSame(TestBooks.byName(book, "Bank"), fields.xfrAcct)
        assertSame(TestBooks.byName(book, "Broker:Other"), fields.security)
        book.cleanUp()
    }

    @Test
    fun sharesReceivedAtNoCostAndAnEditedCheckNumberSurviveAReopen() {
        var book = TestBooks.create(tmp)
        val inv = TestBooks.account(book, Account.AccountType.INVESTMENT, "Broker")
        val curr = CurrencyType(book.currencies)
        curr.setIDString("Gift")
        curr.currencyType = CurrencyType.Type.SECURITY
        curr.decimalPlaces = 4
        curr.setRate(0.01, null)
        book.currencies.addCurrencyType(curr)
        curr.syncItem()
        val sec = TestBooks.account(book, Account.AccountType.SECURITY, "Gift", inv)
        sec.setCurrencyType(curr)
        sec.syncItem()
        // A price and amount of zero give these 10 shares no cost.
        val buy = invest(book, inv, InvestTxnType.BUY, 20230110, sec, 100000, 0.0, 0)
        val fields = InvestFields()
        // The one-argument setFieldStatus loads the transaction's current values, which
        // storeFields then writes back together with the new check number and status.
        fields.setFieldStatus(buy)
        fields.checkNum = "1001"
        fields.status = AbstractTxn.ClearedStatus.CLEARED
        fields.storeFields(buy)
        buy.syncItem()

        book = TestBooks.reopen(book)
        val loaded = book.transactionSet.getTxnByID(buy.getUUID())!!.parentTxn
        assertEquals("1001", loaded.checkNumber)
        assertEquals(AbstractTxn.ClearedStatus.CLEARED, loaded.clearedStatus)
        // The cost basis as of the end of 2023 stays zero for shares received at no cost.
        assertEquals(0L, CostCalculation(TestBooks.byName(book, "Broker:Gift"), 20231231).costBasisAsOfAsOf)
        book.cleanUp()
    }
}
