/*
 * Runs a withdrawal screen that shows balances the presenter returns in cents as plain decimal
 * strings, checks an amount the user types and asks the presenter to withdraw it to the first bank
 * card on file. initViews requests the balance once and wires the input and navigation; onResume
 * shows the loading dialog and requests the card list every time the screen returns to front. The
 * presenter's results come back through getMoneySuccess, getBankMessage and loadWithdrawalSuccess,
 * which fill allMoney, bankModel and bankId. The withdraw click reads those fields, so it needs
 * both callbacks to have arrived first.
 */
package com.raltadex.distribution.page.money

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.ext.statusBarHeight
import com.raltadex.distribution.page.addbank.AddBankActivity
import com.raltadex.distribution.page.drawrecord.DrawRecordActivity
import com.raltadex.distribution.page.earning.EarningActivity
import kotlinx.android.synthetic.main.activity_money.*
import kotlinx.coroutines.Dispatchers
import java.math.BigDecimal

class MoneyActivity : BaseMvpActivity<MoneyPresenter>() {
    override val layoutRes: Int = R.layout.activity_money
    /**
     * Built on first access with the main dispatcher and this activity, so the presenter can call
     * back into the public methods below.
     */
    override val presenter: MoneyPresenter by lazy { MoneyPresenter(Dispatchers.Main, this) }

    /**
     * 可提现余额
     */
    private var allMoney: Long = 0

    /**
     * 银行卡id
     */
    private var bankId: Long = 0

    /**
     * 默认使用第一张卡
     */
    private var bankModel: BankModel? = null

    /**
     * MIN_DRAW_MONEY is in cents, so 10000 means a minimum of 100.
     */
    companion object {
        /**
         * 最小提现金额分
         */
        private const val MIN_DRAW_MONEY: Long = 10000
    }

    /**
     * 加载框
     */
    private val dialogLoading by lazy { CommonUtils.dialogLoading(obtainContext()) }

    /**
     * Each cents-to-text block below divides by 100, which always gives an exact result, so divide
     * without a rounding mode does not throw. A whole result prints with no decimals (10000 gives
     * "100"), and any other result prints as parsed from its double (12340 gives "123.4", 12345
     * gives "123.45").
     */
    override fun initViews(savedInstanceState: Bundle?) {
        tv_draw_money_tips.text = String.format(
            App.app.getString(R.string.draw_money_tips),
            BigDecimal(MIN_DRAW_MONEY)
                .divide(BigDecimal(100.0))
                .run {
                    val intPrice = this.toDouble().toInt()
                    val doublePrice = this.toDouble()
                    val bigDecimal = BigDecimal(doublePrice.toString())
                    bigDecimal.setScale(2)
                    //不是整数
                    if (doublePrice != intPrice.toDouble()) {
                        bigDecimal.toString()
                    } else {
                        intPrice.toBigDecimal().toString()
                    }
                }
        )

        // Top padding equal to the status bar height pushes the title below the status bar.
        lay_title.setPadding(0, statusBarHeight, 0, 0)
        // The balance is requested only here, and again after a successful withdrawal; onResume
        // does not refresh it.
        presenter.getMoney()
        iv_back.setOnClickListener { finish() }

        // Passes the current card under "key_bank_message"; bankModel is still null if no card
        // list has arrived.
        tv_modify.setOnClickListener {
            val bundle = Bundle()
            bundle.putParcelable("key_bank_message", bankModel)
            startActivity(Intent(this, AddBankActivity::class.java).apply { putExtras(bundle) })
        }

        tv_money_enter.setOnClickListener {
            val price = et_money_price.text.toString()

            try {
                BigDecimal(price).toDouble()
            } catch (e: Exception) {
                //不显示
            }

            // An empty field shows the edit_money toast and stops. As with every toast here,
            // nothing is shown if the string resource is empty.
            if (price.isEmpty()) {
                App.app.getString(R.string.edit_money).run {
                    if (this.isNotEmpty()) {
                        CommonUtils.showToast(App.app, this)
                    }
                }
                return@setOnClickListener
            }

            //转化为分
            val withdrawalAmount = BigDecimal(price).multiply(BigDecimal(100)).toLong()
            // allMoney is 0 until getMoneySuccess runs, so before that any positive amount is
            // rejected here.
            if (withdrawalAmount > allMoney) {
                App.app.getString(R.string.more_than_money).run {
                    if (this.isNotEmpty()) {
                        CommonUtils.showToast(App.app, this)
                    }
                }
                return@setOnClickListener
            }

            // The minimum check comes after the balance check, so a balance under 100 produces the
            // over-balance message only when the entered amount exceeds the balance.
            if (withdrawalAmount < MIN_DRAW_MONEY) {
                App.app.getString(R.string.more_than_min).run {
                    if (this.isNotEmpty()) {
                        CommonUtils.showToast(
                            App.app,
                            String.format(
                                this, BigDecimal(MIN_DRAW_MONEY)
                                    .divide(BigDecimal(100.0))
                                    .run {
                                        val intPrice = this.toDouble().toInt()
                                        val doublePrice = this.toDouble()
                                        val bigDecimal = BigDecimal(doublePrice.toString())
                                        bigDecimal.setScale(2)
                                        //不是整数
                                        if (doublePrice != intPrice.toDouble()) {
                                            bigDecimal.toString()
                                        } else {
                                            intPrice.toBigDecimal().toString()
                                        }
                                    }
                            )
                        )
                    }
                }
                return@setOnClickListener
            }

            // The dialog is shown before the request. bankId stays 0 until getBankMessage receives
            // at least one card.
            dialogLoading.show()
            presenter.loadWithdrawal(withdrawalAmount, bankId)
        }

        // Every edit's Editable is passed to CommonUtils.decimal after the change is applied.
        et_money_price.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                CommonUtils.decimal(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        iv_delete.setOnClickListener {
            et_money_price.setText("")
        }

        // Fills the field with the whole usable balance, e.g. allMoney 5000 puts "50" in the
        // field.
        tv_all_withdrawal.setOnClickListener {
            et_money_price.setText(
                BigDecimal(allMoney)
                    .divide(BigDecimal(100.0))
                    .run {
                        val intPrice = this.toDouble().toInt()
                        val doublePrice = this.toDouble()
                        val bigDecimal = BigDecimal(doublePrice.toString())
                        bigDecimal.setScale(2)
                        //不是整数
                        if (doublePrice != intPrice.toDouble()) {
                            bigDecimal.toString()
                        } else {
                            intPrice.toBigDecimal().toString()
                        }
                    }
            )
        }

        lay_detailed.setOnClickListener {
            startActivity(Intent(this, EarningActivity::class.java))
        }

        lay_add_bank.setOnClickListener {
            startActivity(Intent(this, AddBankActivity::class.java))
        }

        lay_record.setOnClickListener {
            startActivity(Intent(this, DrawRecordActivity::class.java))
        }
    }

    /**
     * Re-requesting cards on every resume lets a card added or changed in AddBankActivity show up
     * on return; the dialog shown here is dismissed through closeDialog or showError.
     */
    override fun onResume() {
        super.onResume()
        dialogLoading.show()
        presenter.getBankMessage()
    }

    /**
     * 成功后重新请求数据
     */
    fun loadWithdrawalSuccess() {
        // Refreshes the balances and clears the field so the same amount cannot be resent by
        // another tap without retyping.
        presenter.getMoney()
        et_money_price.setText("")
        App.app.getString(R.string.withdrawal_success).run {
            if (this.isNotEmpty()) {
                CommonUtils.showToast(App.app, this)
            }
        }
    }

    /**
     * 获取余额成功
     */
    fun getMoneySuccess(data: MoneyModel) {
        // usableAmount becomes the cap that the withdraw click checks against. totalAmount and
        // freezeAmount are only displayed.
        allMoney = data.usableAmount
        //可提现金额
        tv_can_price.text = String.format(
            App.app.getString(R.string.format_price),
            BigDecimal(data.usableAmount)
                .divide(BigDecimal(100.0))
                .run {
                    val intPrice = this.toDouble().toInt()
                    val doublePrice = this.toDouble()
                    val bigDecimal = BigDecimal(doublePrice.toString())
                    bigDecimal.setScale(2)
                    //不是整数
                    if (doublePrice != intPrice.toDouble()) {
                        bigDecimal.toString()
                    } else {
                        intPrice.toBigDecimal().toString()
                    }
                }
        )

        tv_all_money.text = String.format(
            App.app.getString(R.string.format_price),
            BigDecimal(data.totalAmount)
                .divide(BigDecimal(100.0))
                .run {
                    val intPrice = this.toDouble().toInt()
                    val doublePrice = this.toDouble()
                    val bigDecimal = BigDecimal(doublePrice.toString())
                    bigDecimal.setScale(2)
                    //不是整数
                    if (doublePrice != intPrice.toDouble()) {
                        bigDecimal.toString()
                    } else {
                        intPrice.toBigDecimal().toString()
                    }
                }
        )

        //变现中金额
        tv_freeze_money.text = String.format(
            App.app.getString(R.string.format_price),
            BigDecimal(data.freezeAmount)
                .divide(BigDecimal(100.0))
                .run {
                    val intPrice = this.toDouble().toInt()
                    val doublePrice = this.toDouble()
                    val bigDecimal = BigDecimal(doublePrice.toString())
                    bigDecimal.setScale(2)
                    //不是整数
                    if (doublePrice != intPrice.toDouble()) {
                        bigDecimal.toString()
                    } else {
                        intPrice.toBigDecimal().toString()
                    }
                }
        )
    }

    /**
     * 获取银行卡数据集合
     */
    @SuppressLint("SetTextI18n")
    fun getBankMessage(data: List<BankModel>) {
        // An empty list changes nothing, so a card shown earlier and the last bankId stay in
        // place. Otherwise the first card is used, the withdrawal views are shown and the add-card
        // entry is hidden.
        if (data.isNotEmpty()) {
            bankModel = data[0]
            bankId = bankModel!!.bankCardId
            tv_money.visibility = View.VISIBLE
            lay_bank.visibility = View.VISIBLE
            tv_money_enter.visibility = View.VISIBLE
            lay_add_bank.visibility = View.GONE
            // Numbers longer than four characters show only the last four, e.g. "6222000012345678"
            // under bank X gives "X(5678)"; shorter numbers are shown whole.
            tv_bank_name.text = if (bankModel!!.bankCardNumber.length > 4) {
                "${bankModel!!.parentBanks}(" + bankModel!!.bankCardNumber.substring(
                    bankModel!!.bankCardNumber.length - 4, bankModel!!.bankCardNumber.length
                ) + ")"
            } else {
                "${bankModel!!.parentBanks}(${bankModel!!.bankCardNumber})"
            }
        }
    }

    /**
     * Dismisses the loading dialog so a failed request does not leave it covering the screen.
     */
    override fun showError(error: Throwable) {
        super.showError(error)
        closeDialog()
    }

    /**
     * Checks isShowing first so a call with no open dialog does nothing.
     */
    fun closeDialog() {
        if (dialogLoading.isShowing) {
            dialogLoading.dismiss()
        }
    }
}
