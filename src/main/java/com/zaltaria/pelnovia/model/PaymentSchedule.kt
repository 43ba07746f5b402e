/*
 * Works out a loan's payment amount and walks its amortization from an Account. The constructor
 * and refresh() both run calculateFromLoanAccount(), which sets every public property, and the
 * rate getters then divide those stored results by monthlyPayment. Account balances are negated
 * before use, so a negative account balance becomes a positive amount owed here. The properties
 * change only through a recalculation, so refresh() must be called after the account changes and
 * before they are read.
 */
package com.zaltaria.pelnovia.model

import kotlin.math.ceil
import kotlin.math.pow

class PaymentSchedule(account: Account?) {
    private var account = account
    var numPmtsRemaining: Int = 0
        private set
    var monthlyPayment: Long = 0
        private set
    var interestRemaining: Long = 0
        private set
    var nxtPrincipal: Long = 0
        private set
    var nxtInterest: Long = 0
        private set

    init {
        this.calculateFromLoanAccount()
    }

    fun refresh() {
        this.calculateFromLoanAccount()
    }

    fun calculateFromLoanAccount() {
        val loan: Account = account!!

        this.account = account
        val newPayments = arrayOfNulls<Payment>(loan.numPayments)
        var i = 0
        val apr = loan.interestRate
        val paymentsPerYear = loan.paymentsPerYear
        val numPayments = loan.numPayments
        val adjustedRate = apr / 100.0
        val adjustedPoints = loan.points / 100.0
        val monthlyRate = adjustedRate / paymentsPerYear
        var amountBorrowed = 0L
        val initialXfr = loan.getInitialTransfer()

        amountBorrowed = if (initialXfr == null) {
            -loan.startBalance
        } else {
            -initialXfr.value
        }

        // Points are charged on the negated start balance and added to the amount borrowed; e.g. a
        // start balance of -100000 with 2 points adds round(100000 * 0.02) = 2000.
        val totalAmountBorrowed = amountBorrowed + Math.round(-1 * loan.startBalance * adjustedPoints)
        var monthlyPandI = 0.0
        // With zero APR the principal is split evenly and rounded up, e.g. 100000 over 12 payments
        // gives ceil(8333.33) = 8334.
        monthlyPandI = if (apr == 0.0) {
            ceil(totalAmountBorrowed.toDouble() / numPayments)
        } else {
            // amortized payment: P * r(1+r)^n / ((1+r)^n - 1)
            val monthPandI = ceil(totalAmountBorrowed * (monthlyRate * (1.0 + monthlyRate).pow(numPayments.toDouble()) / ((1.0 + monthlyRate).pow(
                numPayments.toDouble()
            ) - 1)))
            monthPandI
        }

        var monthPay = 0L

        // When calcPmt is set, escrow is added on top of the computed principal and interest;
        // otherwise the fixed amount already holds the escrow, so escrow is subtracted to get the
        // part applied to the loan.
        if (loan.calcPmt) {
            this.monthlyPayment = monthlyPandI.toLong() + loan.escrowPayment
            monthPay = monthlyPandI.toLong()
        } else {
            val fixedMonthlyPaymentAmount = loan.fixedMonthlyPaymentAmount
            this.monthlyPayment = fixedMonthlyPaymentAmount
            monthPay = (fixedMonthlyPaymentAmount - loan.escrowPayment)
        }

        // The walk starts from the current balance, not the amount borrowed, so the count and the
        // interest cover only the payments still due.
        var balance = (-1 * loan.balance)
        var cumulativeInterest = 0L

        // Stops after numPayments entries or once the balance reaches zero; if the balance is
        // already zero or below, no payment is made and nxtPrincipal and nxtInterest keep their
        // earlier values.
        while (i < numPayments && balance > 0) {
            newPayments[i] = Payment()
            newPayments[i]!!.pmtNum = i + 1
            // Interest is the periodic rate on the balance before this payment, rounded to a whole
            // unit; e.g. a balance of 100000 at 0.005 gives 500.
            newPayments[i]!!.interestPaid = Math.round(balance * monthlyRate)

            // The last payment is capped at the remaining balance, so the balance ends at exactly
            // zero rather than going negative.
            if (monthPay - newPayments[i]!!.interestPaid < balance) {
                newPayments[i]!!.principalPaid =
                    monthPay - newPayments[i]!!.interestPaid
            } else {
                newPayments[i]!!.principalPaid = balance
            }

            // Only the first simulated payment feeds the next-payment split that the rate getters
            // use.
            if (i == 0) {
                this.nxtPrincipal = newPayments[i]!!.principalPaid
                this.nxtInterest = newPayments[i]!!.interestPaid
            }

            cumulativeInterest += newPayments[i]!!.interestPaid
            balance -= newPayments[i]!!.principalPaid
            newPayments[i]!!.balance = balance
            i++
        }
        this.interestRemaining = cumulativeInterest
        this.numPmtsRemaining = i
    }

    /**
     * Each rate getter divides one part by the whole monthlyPayment, escrow included, and returns
     * 0.0 when monthlyPayment is zero so that there is no division by zero.
     */
    fun getLoanPmtRate(): Double {
        return if (this.monthlyPayment != 0L) {
            // Fractional share of the whole payment that goes to principal.
            this.nxtPrincipal.toDouble() / this.monthlyPayment
        } else {
            0.0
        }
    }

    fun getIntPmtRate(): Double {
        return if (this.monthlyPayment != 0L) {
            this.nxtInterest.toDouble() / this.monthlyPayment
        } else {
            0.0
        }
    }

    fun getEscrowPmtRate(): Double {
        // Escrow is read from the account at call time, so it can disagree with monthlyPayment
        // until refresh() runs.
        return if (this.monthlyPayment != 0L) account!!.escrowPayment.toDouble() / this.monthlyPayment else 0.0
    }

    /**
     * One row of the simulated schedule; calculateFromLoanAccount fills pmtNum, interestPaid,
     * principalPaid and balance, and leaves date and extraPrincipalPaid at zero.
     */
    inner class Payment {
        var pmtNum: Int = 0
        var date: Long = 0
        var principalPaid: Long = 0
        var extraPrincipalPaid: Long = 0
        var interestPaid: Long = 0
        var balance: Long = 0
    }
}
