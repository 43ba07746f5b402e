/*
 * Starts the program in its own temporary home and builds one book for all the tests in the class:
 * accounts of every type, a euro account, a priced security, a budget, three reminders and a
 * memorized report. After that it shows the home page. Each test finds a home-page section by its
 * header label and compares the section's texts with amounts worked out from that book. Tests that
 * change a view's setting or the book set it back at the end, because every test reads the same
 * window and book.
 */
package com.pelnovia.apps.md.view.gui.homepage

import com.pelnovia.apps.md.controller.BalanceType
import com.pelnovia.apps.md.controller.Common
import com.pelnovia.apps.md.controller.FeatureModule
import com.pelnovia.apps.md.controller.Main
import com.pelnovia.apps.md.controller.UserPreferences
import com.pelnovia.apps.md.view.HomePageView
import com.pelnovia.apps.md.view.gui.MDColors
import com.pelnovia.apps.md.view.gui.MDFonts
import com.pelnovia.apps.md.view.gui.PelnoviaGUI
import com.pelnovia.apps.md.view.gui.TestGUI
import com.zaltaria.pelnovia.model.AbstractTxn.ClearedStatus
import com.zaltaria.pelnovia.model.Account
import com.zaltaria.pelnovia.model.Account.AccountType
import com.zaltaria.pelnovia.model.AccountBook
import com.zaltaria.pelnovia.model.Budget
import com.zaltaria.pelnovia.model.BudgetItem
import com.zaltaria.pelnovia.model.CurrencyType
import com.zaltaria.pelnovia.model.Legacy
import com.zaltaria.pelnovia.model.ParentTxn
import com.zaltaria.pelnovia.model.PeriodType
import com.zaltaria.pelnovia.model.Reminder
import com.zaltaria.pelnovia.model.ReportSpec
import com.zaltaria.pelnovia.model.SplitTxn
import com.zaltaria.pelnovia.model.TestBooks
import com.zaltaria.util.DateUtil
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.io.File
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.SwingUtilities
import javax.swing.text.JTextComponent

/**
 * The home page of the program's main window on a book with accounts of every type, two
 * currencies, a priced security, a budget, reminders and a memorized report: each view shows the
 * book's numbers, keeps its settings, follows changes to the book, and extension views join it.
 */
class HomePageViewsTest {

    /**
     * Static so that the JUnit class-level setup and every test share one program and one book.
     */
    companion object {
        @TempDir
        @JvmStatic
        lateinit var home: File
        lateinit var gui: PelnoviaGUI
        lateinit var book: AccountBook
        lateinit var usd: CurrencyType
        /**
         * Replaced at start by the preferences' decimal character, so that expected amounts are
         * formatted the way the views format them.
         */
        var dec = '.'
        /**
         * Dates are yyyymmdd ints: rent falls five days back, the loan three days ahead and the
         * dentist twenty days ahead.
         */
        val today = DateUtil.getStrippedDateInt()
        val rentDay = DateUtil.incrementDate(today, 0, 0, -5)
        val loanDay = DateUtil.incrementDate(today, 0, 0, 3)
        val dentistDay = DateUtil.incrementDate(today, 0, 0, 20)

        @BeforeAll
        @JvmStatic
        @Timeout(60)
        fun start() {
            gui = TestGUI.start(home)
            book = gui.main.currentAccountBook
            usd = book.currencies.baseType
            dec = gui.preferences.decimalChar
            makeBook()
            // The book is complete before the main window is shown, so the views read all of it.
            gui.go()
            TestGUI.waitFor { gui.mainFrame != null && gui.mainFrame.isShowing }
            TestGUI.onEDT { gui.showMainView() }   // the home page, its views filled from the book as it is now
            // Waiting for the net-worth total shows that the views have been filled from the
            // finished book.
            TestGUI.waitFor { texts(section("Net Worth")).contains(usd(29329061)) }
        }

        @AfterAll
        @JvmStatic
        fun stop() {
            TestGUI.stop(gui)
        }

        private fun makeBook() {
            fun acct(type: AccountType, name: String, start: Long, curr: CurrencyType = usd, parent: Account = book.rootAccount!!): Account {
                // Amounts are in the currency's smallest unit; for example, 100000 is 1,000.00.
                val a = Legacy.makeAccount(book, type, name, curr, parent)
                a.setStartBalance(start)
                a.syncItem()
                return a
            }
            val checking = acct(AccountType.BANK, "Checking", 100000)
            val eur = book.currencies.getCurrencyByIDString("EUR")!!
            eur.setRate(0.9, null)  // 1 USD = 0.90 EUR
            eur.syncItem()
            acct(AccountType.BANK, "Euro Savings", 100000, eur)
            val visa = acct(AccountType.CREDIT_CARD, "Visa", 0)
            val broker = acct(AccountType.INVESTMENT, "Brokerage", 350000)
            val acme = CurrencyType.currencyFromFields(-1, "ACME", "Acme Corp", 1.0, 4, "", "", "ACME", 20240101,
                                                       CurrencyType.CURRTYPE_SECURITY, book.currencies)
            book.currencies.addCurrencyType(acme)
            // The rates are against USD, so a share is worth 150 and then 160. The later price,
            // together with the earlier one, gives the +10 change that the stock view shows.
            acme.setSnapshotInt(20240101, 1 / 150.0, usd).syncItem()
            acme.setSnapshotInt(20240102, 1 / 160.0, usd).syncItem()
            acme.setRate(1 / 160.0, usd)
            acme.syncItem()
            acct(AccountType.SECURITY, "Acme Corp", acme.getLongValue(10.0), acme, broker)
            acct(AccountType.ASSET, "House", 30000000)
            acct(AccountType.LIABILITY, "Tax Owed", -120000)
            val loan = acct(AccountType.LOAN, "Car Loan", -1500000)
            val groceries = acct(AccountType.EXPENSE, "Groceries", 0)
            val dining = acct(AccountType.EXPENSE, "Dining", 0)
            val salary = acct(AccountType.INCOME, "Salary", 0)
            val rent = acct(AccountType.EXPENSE, "Rent", 0)
            // Only this payment is cleared, which the cleared-balance check relies on. The salary
            // is a credit of 2,500.00 to Checking.
            TestBooks.txn(book, today, checking, "Supermarket", groceries to 12050L, status = ClearedStatus.CLEARED)
            TestBooks.txn(book, today, checking, "Employer", salary to -250000L)
            // Dated ten days ahead, so current balances leave it out: Checking is 1,000 − 120.50 +
            // 2,500 = 3,379.50.
            TestBooks.txn(book, DateUtil.incrementDate(today, 0, 0, 10), checking, "Refund", salary to -4500L)  // future
            TestBooks.txn(book, today, visa, "Bistro", dining to 8025L)
            TestBooks.txn(book, today, visa, "Cafe", dining to 1975L)

            val budget = Budget(book)
            budget.name = "Household"
            budget.setPeriodType(PeriodType.MONTH)
            budget.syncItem()
            // Monthly amounts of 400.00 and 150.00, compared in the budget view with 120.50 and
            // 100.00 spent.
            for ((cat, amount) in listOf(groceries to 40000L, dining to 15000L)) {
                val item = budget.createItem()
                item.transferAccount = cat
                item.amount = amount
                item.interval = BudgetItem.INTERVAL_MONTHLY
                item.intervalStartDate = 20200101
                item.syncItem()
            }

            reminder("Rent", rentDay, checking, rent, 95000L)
            reminder("Car loan payment", loanDay, checking, loan, 40000L)
            reminder("Dentist", dentistDay, null, null, 0L)

            val spec = ReportSpec(book, "Net worth graph", ReportSpec.ReportGenerator.NETWORTH_G)
            spec.isMemorized = true
            spec.syncItem()
        }

        /** A reminder on the one day; with accounts, of a payment of amount from one to the other. */
        private fun reminder(desc: String, day: Int, from: Account?, to: Account?, amount: Long) {
            val r = Reminder(book)
            r.description = desc
            r.setInitialDateInt(day)
            r.lastDateInt = day
            // Without both accounts, the reminder has only a description and a date; the dentist
            // reminder is one of these.
            if (from != null && to != null) {
                r.setReminderType(Reminder.Type.TRANSACTION)
                val t = ParentTxn.makeParentTxn(book, day, day, System.currentTimeMillis(), "", from, desc, "", -1L,
                                                ClearedStatus.UNRECONCILED.code)
                t.addSplit(SplitTxn.makeSplitTxn(t, amount, amount, 1.0, to, desc, -1L, ClearedStatus.UNRECONCILED.code))
                r.setTransaction(t)
            }
            r.syncItem()
        }

        /** Runs on the event thread (waitFor's conditions already do). */
        fun <T> edt(f: () -> T): T = if (SwingUtilities.isEventDispatchThread()) f() else TestGUI.onEDT(f)

        /**
         * Formats an amount in the base currency; for example, 29329061 gives 293,290.61.
         */
        fun usd(amount: Long): String = usd.formatFancy(amount, dec)

        /** The home-page section whose title starts with the text. */
        fun section(title: String): Container = edt {
            // A section's title is the first label in the header font that starts with the text,
            // and the label's grandparent holds the whole section.
            val label = all(gui.mainFrame).filterIsInstance<JLabel>()
                .first { it.font == MDFonts.getSingleton().header && it.text?.startsWith(title) == true }
            label.parent.parent
        }

        fun all(c: Container): List<Component> =
            c.components.flatMap { if (it is Container && it !is JComboBox<*>) listOf(it) + all(it) else listOf(it) }

        /** The texts of the labels and text areas in the section, in order. */
        fun texts(c: Container): List<String> = edt {
            // Empty texts are dropped, so the indexes used in the tests count only visible words
            // and amounts.
            all(c).mapNotNull { (it as? JLabel)?.text ?: (it as? JTextComponent)?.text }.filter { it.isNotEmpty() }
        }

        fun label(c: Container, text: String): JLabel = edt { all(c).filterIsInstance<JLabel>().first { it.text == text } }
    }

    @Test
    @Timeout(30)
    fun accountViewsShowEachTypeWithTotalsAndKeepBalanceTypeAndCollapseOnDisk() {
        // Euro Savings is shown in euros, but the total converts it: 3,379.50 + 1,000 / 0.9 =
        // 4,490.61.
        assertEquals(listOf("Bank Account Balances", "Checking", usd(337950), "Euro Savings", book.currencies.getCurrencyByIDString("EUR")!!.formatFancy(100000, dec), "Total", usd(449061)),
                     texts(section("Bank Account Balances")))
        assertEquals(listOf("Credit Card Balances", "Visa", usd(-10000), "Total", usd(-10000)), texts(section("Credit Card Balances")))
        // 3,500.00 cash plus 10 shares at 160.00 is 5,100.00.
        assertEquals(listOf("Investment Balances", "Brokerage", usd(510000), "Total", usd(510000)), texts(section("Investment Balances")))
        assertEquals(listOf("Asset Balances", "House", usd(30000000), "Total", usd(30000000)), texts(section("Asset Balances")))
        assertEquals(listOf("Liability Balances", "Tax Owed", usd(-120000), "Total", usd(-120000)), texts(section("Liability Balances")))
        assertEquals(listOf("Loan Balances", "Car Loan", usd(-1500000), "Total", usd(-1500000)), texts(section("Loan Balances")))

        val bank = section("Bank Account Balances")
        val cards = section("Credit Card Balances")
        TestGUI.onEDT {
            // Switches the bank view to cleared balances and collapses the credit-card view with
            // its only button.
            all(bank).filterIsInstance<JComboBox<*>>().single().selectedItem = BalanceType.CLEARED_BALANCE
            all(cards).filterIsInstance<JButton>().single().doClick()
        }
        assertEquals(listOf("Checking", usd(87950)), texts(bank).subList(1, 3))   // only the cleared supermarket payment
        // When collapsed, the view keeps only its title and total.
        assertEquals(listOf("Credit Card Balances", "Total", usd(-10000)), texts(cards))
        // Both settings are read from a new copy of the preferences file, so they must already
        // have been written to disk.
        val onDisk = UserPreferences(Common.getPreferencesFile())
        assertEquals(BalanceType.CLEARED_BALANCE.ordinal, onDisk.getIntSetting("gui.home.bank_bal_type", -1))
        assertEquals(false, onDisk.getBoolSetting("gui.home.cc_expanded", true))
        // Sets both views back for the other tests; the bank total returns to 4,490.61.
        TestGUI.onEDT {
            all(bank).filterIsInstance<JComboBox<*>>().single().selectedItem = BalanceType.CURRENT_BALANCE
            all(cards).filterIsInstance<JButton>().single().doClick()
        }
        assertEquals(usd(449061), texts(section("Bank Account Balances")).last())
    }

    @Test
    @Timeout(30)
    fun netWorthViewShowsTheTotalOfAllAccountsInTheBaseCurrency() {
        // 3,379.50 + 1,000 EUR / 0.9 - 100 + 3,500 + 10 x 160 + 300,000 - 1,200 - 15,000
        assertEquals(listOf("Net Worth", "Total", usd(29329061)), texts(section("Net Worth")))
    }

    @Test
    @Timeout(30)
    fun exchangeRateViewShowsTheUsedCurrencyAndInvertsItOnDisk() {
        val rates = section(gui.getStr("currency_rate"))
        // The first text, the title, is dropped.
        assertEquals(listOf("Euro", "1 USD = 0.9 EUR"), texts(rates).drop(1))
        TestGUI.onEDT { all(rates).filterIsInstance<JButton>().single().doClick() }
        // Inverting 0.9 gives 1.111…, so only the first digits are checked.
        assertTrue(texts(rates)[2].startsWith("1 EUR = 1.11"), texts(rates).toString())
        assertEquals(true, UserPreferences(Common.getPreferencesFile()).getBoolSetting(UserPreferences.GUI_HOME_INVERT_RATES, false))
        // Clicked again so that the rates are shown uninverted for the other tests.
        TestGUI.onEDT { all(rates).filterIsInstance<JButton>().single().doClick() }
    }

    @Test
    @Timeout(30)
    fun stockPricesViewShowsTheLatestPriceAndTheChange() {
        // 150 to 160 is +10, which is 6.66% of 150 with the digits after the second place dropped.
        assertEquals(listOf("Acme Corp (ACME)", usd(16000), "+10  (6.66%)"), texts(section(gui.getStr("securities"))).drop(1))
    }

    @Test
    @Timeout(30)
    fun reminderViewShowsOverdueAndUpcomingByTheLookAhead() {
        val reminders = section(gui.getStr("scheduled_items"))
        val fmt = gui.preferences.shortDateFormatter
        // Both payments come out of Checking, so they are shown as negative amounts; the dentist
        // reminder, twenty days out, is beyond the starting look-ahead.
        assertEquals(listOf(gui.getStr("overdue_items"), fmt.format(rentDay) + "   Rent", usd(-95000),
                            gui.getStr("upcoming_items"), fmt.format(loanDay) + "   Car loan payment", usd(-40000)),
                     texts(reminders).drop(1))
        // The third entry widens the look-ahead enough that the dentist reminder is shown last.
        TestGUI.onEDT { all(reminders).filterIsInstance<JComboBox<*>>().single().selectedIndex = 2 }  // one month
        assertEquals(fmt.format(dentistDay) + "   Dentist", texts(reminders).last())
        // The first entry is selected again so that other tests see the starting look-ahead.
        TestGUI.onEDT { all(reminders).filterIsInstance<JComboBox<*>>().single().selectedIndex = 0 }
    }

    @Test
    @Timeout(30)
    fun calendarViewMarksTheDaysWithRemindersThisMonth() {
        val calendar = section(gui.getStr("cal"))
        var marked = 0
        for ((day, desc) in listOf(rentDay to "Rent", loanDay to "Car loan payment", dentistDay to "Dentist")) {
            // Dividing by 100 leaves yyyymm, so only reminders in today's month are checked. Rent
            // is five days back and the loan three days ahead, and these cannot both fall outside
            // a month of at least 28 days. So at least one is always marked.
            if (day / 100 != today / 100) continue
            val dayLabel = label(calendar, (day % 100).toString())
            // A day before today gets the past-event background; today and later get the other.
            assertEquals(if (day < today) MDColors.getSingleton().calPastEventBG else MDColors.getSingleton().calEventBG, dayLabel.background)
            assertTrue(dayLabel.isOpaque && dayLabel.toolTipText.contains(desc), dayLabel.toolTipText)
            marked++
        }
        assertTrue(marked > 0)
    }

    @Test
    @Timeout(30)
    fun shortcutViewLinksTheMemorizedReport() {
        // The memorized report is the only shortcut.
        assertEquals(listOf("Net worth graph"), texts(section(gui.getStr("shortcuts"))).drop(1))
    }

    @Test
    @Timeout(30)
    fun versionViewShowsTheVersionAndThatNoUpdateServerIsReached() {
        val texts = texts(section(gui.getStr("version")))
        // The second and third texts are the version caption and the program's name.
        assertEquals(listOf(gui.getStr("version"), Main.DESCRIPTIVE_NAME), texts.subList(1, 3))
        assertTrue(texts.last().endsWith(gui.getStr("update_server_unreachable")), texts.last())
    }

    @Test
    @Timeout(30)
    fun expenseGraphViewShowsThisMonthsExpensesByCategory() {
        // Only expenses are counted, so the salary and the future refund are left out: 120.50 +
        // 100.00 = 220.50.
        assertEquals(listOf("Groceries", usd(12050), "Dining", usd(10000), gui.getStr("total"), usd(22050)),
                     texts(section(gui.getStr("report_expenses"))).drop(1))
    }

    @Test
    @Timeout(30)
    fun budgetBarsViewShowsSpendingAgainstTheBudget() {
        val texts = texts(section(gui.getStr("budget") + ": Household"))
        // Each bar shows spent over budgeted for its category.
        assertEquals(listOf("Dining", usd(10000) + " / " + usd(15000), "Groceries", usd(12050) + " / " + usd(40000)), texts.drop(1))
    }

    @Test
    @Timeout(30)
    fun viewsFollowChangesToTheBook() {
        val checking = book.rootAccount!!.getAccountByName("Checking")!!
        // A credit of 100.00 to Checking raises net worth to 293,390.61 and the bank total to
        // 4,590.61.
        val txn = TestBooks.txn(book, today, checking, "Bonus", book.rootAccount!!.getAccountByName("Salary")!! to -10000L)
        // Waited for rather than checked at once, so the views have time to follow the new
        // transaction.
        TestGUI.waitFor { texts(section("Net Worth")).last() == usd(29339061) }
        assertEquals(usd(459061), texts(section("Bank Account Balances")).last())
        // Deleted so that the other tests still see the original totals.
        txn.deleteItem()
        TestGUI.waitFor { texts(section("Net Worth")).last() == usd(29329061) }
    }

    @Test
    @Timeout(30)
    fun extensionViewsAppearOnTheHomePage() {
        // A module with nothing to do, needed only as the owner of the registered view.
        val extension = object : FeatureModule() {
            override fun invoke(uri: String) {}
        }
        val view = object : HomePageView {
            override fun getID() = "test.hello"
            override fun toString() = "Hello"
            override fun getGUIView(book: AccountBook): JComponent = JLabel("Hello from an extension")
            override fun setActive(visible: Boolean) {}
            override fun refresh() {}
            override fun reset() {}
        }
        gui.main.registerHomePageView(extension, view)
        // Passes once the view's label is on screen anywhere in the main window.
        TestGUI.waitFor { all(gui.mainFrame).any { it is JLabel && it.text == "Hello from an extension" && it.isShowing } }
    }
}
