/*
 * Lists earning records in a paged RecyclerView, and each row opens a detail screen.
 * EarningPresenter is built with the Main dispatcher and this activity as its Page, and it fetches
 * the records. The activity shows the first page through refreshList and appends later pages
 * through renderMoreList, while loadError marks a failed load-more. A loading dialog goes up
 * before each request, and a page with fewer than Setting.PAGE_SIZE items stops further paging.
 */
package com.raltadex.distribution.page.earning

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.base.Page
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.page.earningdetail.EarningDetailActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_earning.*
import kotlinx.coroutines.Dispatchers
import java.math.BigDecimal

class EarningActivity : BaseMvpActivity<EarningPresenter>(), Page<EarningModel> {

    private val dialogLoading: QMUITipDialog by lazy {
        CommonUtils.dialogLoading(obtainContext())
    }
    /**
     * Also hides the loading dialog that went up before the request, so a failed request does not
     * leave it on screen.
     */
    override fun showError(error: Throwable) {
        super.showError(error)
        closeDialog()
    }

    fun closeDialog() {
        if (dialogLoading.isShowing) {
            dialogLoading.dismiss()
        }
    }

    override val presenter: EarningPresenter by lazy {
        EarningPresenter(Dispatchers.Main, this)
    }
    override val layoutRes: Int = R.layout.activity_earning

    private val earningAdapter by lazy { EarningAdapter() }

    /**
     * Built once on first use and reused by every refreshList call; inflated with no parent
     * because the adapter attaches it.
     */
    private val mEmptyView: View by lazy {
        val view = LayoutInflater.from(obtainContext()).inflate(R.layout.activity_empty, null)
        view.findViewById<TextView>(R.id.tv_empty).text = App.app.getString(R.string.empty_earning)
        view.findViewById<ImageView>(R.id.iv_empty).setImageDrawable(
            ContextCompat.getDrawable(
                App.app,
                R.drawable.empty_earning
            )!!
        )
        view
    }


    /**
     * Replaces all rows with the first page. An empty list shows mEmptyView. If this page has
     * fewer than PAGE_SIZE items there is nothing more to fetch, so load-more is ended.
     */
    override fun refreshList(list: List<EarningModel>) {
        earningAdapter.setEmptyView(mEmptyView)
        earningAdapter.setNewData(list)
        if (list.size < Setting.PAGE_SIZE) {
            earningAdapter.loadMoreEnd()
        }
    }

    /**
     * Appends a later page. A page of at least PAGE_SIZE items keeps load-more armed through
     * loadMoreComplete, and a shorter one ends it.
     */
    override fun renderMoreList(list: List<EarningModel>) {
        earningAdapter.addData(list)
        if (list.size < Setting.PAGE_SIZE) {
            earningAdapter.loadMoreEnd()
        } else {
            earningAdapter.loadMoreComplete()
        }
    }

    override fun loadError() {
        earningAdapter.loadMoreFail()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        rv_earning.layoutManager = LinearLayoutManager(obtainContext())
        earningAdapter.setOnItemClickListener { adapter, view, position ->
            val bundle = Bundle()
            // position indexes the adapter's current data, which holds the rows from all pages
            // appended so far; the row is passed as a Parcelable under key_earning_data.
            bundle.putParcelable("key_earning_data", earningAdapter.getData().get(position))
            val intent = Intent(this@EarningActivity, EarningDetailActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
        // Fires when the list scrolls to its end; the Page callbacks above handle the results of
        // the next-page request.
        earningAdapter.setOnLoadMoreListener({
            dialogLoading.show()
            presenter.loadMoreEarning()
        }, rv_earning)
        rv_earning.adapter = earningAdapter
        // First load: the dialog goes up before the first page is requested.
        dialogLoading.show()
        presenter.loadEarning()
    }

    class EarningAdapter
        : BaseQuickAdapter<EarningModel, BaseViewHolder>(R.layout.item_earning) {
        override fun convert(helper: BaseViewHolder, item: EarningModel) {
            helper.setText(R.id.tv_date, item.dealTime)
                .setText(
                    R.id.tv_all_price, String.format(
                        App.app.getString(R.string.format_price), CommonUtils.formatPrice(
                            item.gmv
                        )
                    )
                )
                .setText(
                    R.id.tv_get_price, String.format(
                        App.app.getString(R.string.format_price), CommonUtils.formatPrice(
                            item.actualMoney
                        )
                    )
                )
                .setText(
                    R.id.tv_status, when (item.incomeType) {
                        // Maps incomeType to a label: 0 and 1 are card levels and 2 is a goods
                        // level. Any other value, such as 3 or -1, shows two_goods_level.
                        0 -> {
                            R.string.one_card_level
                        }
                        1 -> {
                            R.string.two_card_level
                        }
                        2 -> {
                            R.string.one_goods_level
                        }
                        else -> {
                            R.string.two_goods_level
                        }
                    }
                )
                .setText(
                    R.id.tv_get_money_state, App.app.getString(
                        when (item.status) {
                            // Status 0 reads as frozen, 1 as complete, and every other value as
                            // cancelled.
                            0 -> R.string.earn_state_freeze
                            1 -> R.string.earn_state_complete
                            else -> R.string.earn_state_cancel
                        }
                    )
                )
        }

    }
}
