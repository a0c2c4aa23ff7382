/*
 * Shows a paged list of group-buy offers and opens an offer's detail screen when its row or buy
 * button is tapped. getInstance stores a start flag in the arguments, and the lazily built
 * presenter reads that flag. initViews wires the list and asks the presenter for the first page.
 * The presenter then calls back refreshList, renderMoreList or loadError, which set the adapter's
 * load-more state. GroupBuyListAdapter turns cent amounts into price text and starts a per-row
 * countdown that disables the buy button when it finishes.
 */
package com.raltadex.distribution.page.groupbuylist

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpFragment
import com.raltadex.distribution.base.Page
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.GlideApp
import com.raltadex.distribution.ext.relativeSize
import com.raltadex.distribution.page.groupbuydetail.GroupBuyDetailActivity
import com.raltadex.distribution.widget.CountdownView
import com.raltadex.distribution.widget.EmptyView

import java.math.BigDecimal

class GroupBuyListFragment : BaseMvpFragment<GroupBuyListFragmentPresenter>(), Page<GroupBuyModel> {

    companion object {
        private const val KEY_IS_START = "KEY_IS_START"

        /**
         * Use this to create the fragment: isStart reads arguments with !!, so an instance built
         * without this Bundle throws on first access.
         */
        fun getInstance(isStart: Boolean): GroupBuyListFragment {
            val fragment = GroupBuyListFragment()
            val argument = Bundle()
            argument.putBoolean(KEY_IS_START, isStart)
            fragment.arguments = argument
            return fragment
        }
    }

    /**
     * Built lazily so isStart is read from arguments only after they are attached, not at
     * construction.
     */
    override val presenter: GroupBuyListFragmentPresenter by lazy {
        GroupBuyListFragmentPresenter(isStart, coroutineContext, this)
    }

    private val isStart: Boolean by lazy {
        arguments!!.getBoolean(KEY_IS_START, false)
    }

    override val layoutRes: Int = R.layout.fragment_group_buy_list
    private val groupBuyListAdapter: GroupBuyListAdapter by lazy { GroupBuyListAdapter() }

    override fun initViews(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.rv_group_buy).run {
            layoutManager = LinearLayoutManager(obtainContext())
            groupBuyListAdapter.emptyView = EmptyView(obtainContext())
            groupBuyListAdapter.setOnItemClickListener { adapter, view, position ->
                gotoDetail(groupBuyListAdapter.data[position].id)
            }
            // Fires only for views registered with addOnClickListener in convert, here the buy
            // button, which opens the same detail as a row tap.
            groupBuyListAdapter.setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.btn_buy ->
                        gotoDetail(groupBuyListAdapter.data[position].id)
                }
            }
            groupBuyListAdapter.setOnLoadMoreListener({
                presenter.loadMoreData()
            }, this)
            adapter = groupBuyListAdapter
            addItemDecoration(DividerItemDecoration(obtainContext(), RecyclerView.VERTICAL).apply {
                setDrawable(ContextCompat.getDrawable(App.app, R.drawable.linear_recycler_wide_divider_shape)!!)
            })
        }
        // Runs after the adapter is attached, so the first page has somewhere to render.
        presenter.refreshData()

    }

    fun gotoDetail(productId: Long) {
        GroupBuyDetailActivity.gotoActivity(productId, obtainContext())
    }

    override fun refreshList(list: List<GroupBuyModel>) {
        groupBuyListAdapter.setNewData(list)
        // A short first page means nothing more to fetch; a full page leaves load-more active so
        // scrolling to the end triggers loadMoreData.
        if (list.size < Setting.PAGE_SIZE) {
            groupBuyListAdapter.loadMoreEnd()
        }
    }

    /**
     * Appends a later page; with a PAGE_SIZE of 20, a 20-item page calls loadMoreComplete and a
     * 7-item page ends paging.
     */
    override fun renderMoreList(list: List<GroupBuyModel>) {
        groupBuyListAdapter.addData(list)
        if (list.size < Setting.PAGE_SIZE) {
            groupBuyListAdapter.loadMoreEnd()
        } else {
            groupBuyListAdapter.loadMoreComplete()
        }
    }

    override fun loadError() {
        groupBuyListAdapter.loadMoreFail()
    }

    class GroupBuyListAdapter : BaseQuickAdapter<GroupBuyModel, BaseViewHolder>(R.layout.item_group_buy) {
        override fun convert(helper: BaseViewHolder, item: GroupBuyModel) {
            // Keeps this holder out of the recycle pool, so a row's countdown callback is not
            // reused by another item.
            helper.setIsRecyclable(false)

            // Difference between advisePrice and gpPrice in cents, e.g. 5000 - 3999 = 1001, shown
            // as 10.01.
            val downPriceL = BigDecimal(item.advisePrice).subtract(BigDecimal(item.gpPrice)).toLong()
            val groupDesc: String = if (item.gpStatus == GroupBuyStatus.UNDERWAY) {
                App.app.getString(R.string.group_desc).format(item.gpCurrentNumber, item.minOrderUnit, item.residueNum)
            } else if (item.gpStatus == GroupBuyStatus.UNDERWAY_SUCCESS) {
                "已成团   可继续下单"
            } else {
                ""
            }

            // Prices are in cents; whole amounts are shown without decimals
            val price: String = App.app.getString(R.string.format_price).format(
                BigDecimal(item.gpPrice).divide(BigDecimal(100.0)).toDouble().run {
                    // Whole amounts drop decimals: 2000 cents gives 20.0, which equals its int, so
                    // "20"; 1999 gives 19.99 and is shown with two decimals.
                    if (this.toInt().toDouble() == this) {
                        BigDecimal.valueOf(this.toInt().toLong()).toString()
                    } else {
                        toBigDecimal().setScale(2).toString()
                    }
                }
            )
            val downPrice: String = App.app.getString(R.string.format_price).format(
                BigDecimal(downPriceL).divide(BigDecimal(100.0)).toDouble().run {
                    if (this.toInt().toDouble() == this) {
                        BigDecimal.valueOf(this.toInt().toLong()).toString()
                    } else {
                        toBigDecimal().setScale(2).toString()
                    }
                }
            )

            helper.setText(R.id.tv_desc, item.name)
                .setText(R.id.tv_price, price)
                .setText(R.id.tv_down_price, downPrice.relativeSize(0.6f, 0, downPrice.indexOf("¥") + 1))
                .setText(R.id.tv_group_desc, groupDesc)
                .setText(R.id.tv_time_desc, if (item.gpStatus.isUnderway()) App.app.getString(R.string.end_desc) else App.app.getString(R.string.start_desc))
                .setMax(R.id.pb, item.gpMinNumber.toInt())
                .setProgress(R.id.pb, item.gpCurrentNumber.toInt())
                .addOnClickListener(R.id.btn_buy)

            val buyButton = helper.getView<Button>(R.id.btn_buy)
            // Only offers whose status counts as underway can be bought; the countdown may disable
            // the button later.
            buyButton.isEnabled = item.gpStatus.isUnderway()

            helper.getView<CountdownView>(R.id.pb_time).apply {
                setTimeStep(object : CountdownView.TimeStep {
                    override fun step(time: Long?) {
                    }

                    override fun over() {
                        buyButton.isEnabled = false
                    }
                })
            }.run {
                // Remaining time is groupLeftTime minus the time since tempTime, e.g. 60000 -
                // 10000 = 50000 ms; at zero or below no countdown starts.
                val time = item.groupLeftTime - (System.currentTimeMillis() - item.tempTime)
                if (time > 0) start(time)
            }

            GlideApp.with(this.mContext).load(item.faceImg).into(helper.getView<ImageView>(R.id.img_face))
        }

    }

}
