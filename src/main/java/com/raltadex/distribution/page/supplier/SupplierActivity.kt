/*
 * Shows a paged list of suppliers, each row giving the supplier's name, a button to its full
 * product list and a three-column grid of up to three goods with price and earnings. initViews
 * wires the adapter's click and load-more listeners, then shows the loading dialog and asks the
 * presenter for the first page. The presenter's results arrive through refreshList,
 * renderMoreList, loadError or showError, which update the adapter's rows and load-more state.
 * Tapping a good opens a group-buy or an ordinary product detail page, chosen by its goodsType.
 */
package com.raltadex.distribution.page.supplier

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.base.Page
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.CustomGridLayoutManager
import com.raltadex.distribution.ext.GlideApp
import com.raltadex.distribution.ext.dialogLoading
import com.raltadex.distribution.ext.relativeSize
import com.raltadex.distribution.page.earningdetail.GoodsListModel
import com.raltadex.distribution.page.earningdetail.SupplierListModel
import com.raltadex.distribution.page.groupbuydetail.GroupBuyDetailActivity
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.raltadex.distribution.page.productlist.ProductListActivity
import kotlinx.coroutines.Dispatchers

class SupplierActivity : BaseMvpActivity<SupplierPresenter>(), Page<SupplierListModel> {
    /**
     * Replaces all rows with the first page. A page shorter than Setting.PAGE_SIZE means there is
     * nothing more, so load-more ends at once. The empty view is set here, so it can appear only
     * after a first response.
     */
    override fun refreshList(list: List<SupplierListModel>) {
        supplierAdapter.setEmptyView(mEmptyView)

        supplierAdapter.setNewData(list)

        if (list.size < Setting.PAGE_SIZE) {

            supplierAdapter.loadMoreEnd()

        }
    }

    /**
     * Appends a further page. A short page ends paging, while a full one re-arms load-more so
     * reaching the bottom requests the next page.
     */
    override fun renderMoreList(list: List<SupplierListModel>) {
        supplierAdapter.addData(list)

        if (list.size < Setting.PAGE_SIZE) {

            supplierAdapter.loadMoreEnd()

        } else {

            supplierAdapter.loadMoreComplete()
        }
    }

    /**
     * Puts the load-more footer into its failed state.
     */
    override fun loadError() {
        supplierAdapter.loadMoreFail()
    }

    override val layoutRes: Int = R.layout.activity_supplier


    override fun initViews(savedInstanceState: Bundle?) {
        val rvSupplier = findViewById<RecyclerView>(R.id.rv_supplier)

        rvSupplier.layoutManager = LinearLayoutManager(obtainContext())

        // Only tv_see_mall is registered as a clickable child in convert, so it is the only id
        // handled. The row's supplierId opens the product list in supplier mode.
        supplierAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(baseAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                when (view.id) {
                    R.id.tv_see_mall -> {
                        ProductListActivity.startActivity(obtainContext(), ProductListActivity.SUPPLIER_MODE, id = supplierAdapter.data[position].supplierId)
                    }
                }
            }
        }

        supplierAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Each load-more request shows the loading dialog before asking the presenter for
                // the next page.
                dialogLoading.show()
                presenter.loadMoreSupplier()
            }
        }, rvSupplier)

        rvSupplier.adapter = supplierAdapter

        // The initial load starts only after the adapter and its listeners are in place.
        dialogLoading.show()
        presenter.loadSupplier()
    }

    private val dialogLoading by lazy {
        obtainContext().dialogLoading()
    }


    /**
     * Unlike refreshList, replaces the rows without touching the load-more state or the empty
     * view.
     */
    fun loadSuccess(list: List<SupplierListModel>) {
        supplierAdapter.setNewData(list)
    }

    override fun showError(error: Throwable) {
        super.showError(error)

        closeDialog()
    }

    /**
     * Dismisses only when the dialog is showing, so repeated calls do nothing.
     */
    fun closeDialog() {
        if (dialogLoading.isShowing) {
            dialogLoading.dismiss()
        }
    }

    /**
     * Built on Dispatchers.Main with this activity passed as its view.
     */
    override val presenter: SupplierPresenter by lazy {
        SupplierPresenter(Dispatchers.Main, this)
    }

    private val supplierAdapter: SupplierAdapter by lazy {
        SupplierAdapter()
    }

    inner class SupplierAdapter :
        BaseQuickAdapter<SupplierListModel, BaseViewHolder>(R.layout.item_supplier) {
        /**
         * Runs on every bind, so each row gets a fresh GoodsAdapter and click listener tied to
         * that row's goods.
         */
        override fun convert(helper: BaseViewHolder, item: SupplierListModel) {

            helper.addOnClickListener(R.id.tv_see_mall)
                .setText(R.id.tv_supplier_name, item.supplierName)

            val rvGoods = helper.getView<RecyclerView>(R.id.rv_supplier_goods)

            val goodsAdapter = GoodsAdapter()

            rvGoods.layoutManager = CustomGridLayoutManager(mContext, 3)

            (rvGoods.layoutManager as CustomGridLayoutManager).setScrollEnabled(false)

            goodsAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {

                override fun onItemClick(baseAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    // A goodsType of 2 opens the group-buy detail page, and any other value opens
                    // the ordinary product detail page.
                    if (goodsAdapter.data[position].goodsType == 2) {
                        GroupBuyDetailActivity.gotoActivity(goodsAdapter.data[position].goodsId, obtainContext())
                    } else {
                        ProductDetailActivity.gotoActivity(goodsAdapter.data[position].goodsId, obtainContext())
                    }
                }
            }

            // show at most the first three goods
            goodsAdapter.setNewData(
                if (item.goodsList.size > 3) item.goodsList.subList(0, 3)
                else item.goodsList
            )

            rvGoods.adapter = goodsAdapter


        }
    }

    inner class GoodsAdapter :
        BaseQuickAdapter<GoodsListModel, BaseViewHolder>(R.layout.item_supplier_goods) {
        override fun convert(helper: BaseViewHolder, item: GoodsListModel) {
            // Falls back to the launcher icon when the cover image fails to load.
            GlideApp.with(mContext).load(item.coverImage)
                .error(R.mipmap.ic_launcher).into(helper.getView(R.id.rv_goods_logo))

            // disparity is in cents; whole amounts are shown without decimals
            helper.setText(R.id.rv_goods_des, item.goodsName)
                .setText(R.id.rv_goods_price, item.showPrice)
                .setText(
                    R.id.earnings_value,
                    (
                        App.app.getString(R.string.format_price).format(
                            item.disparity.toBigDecimal().divide(100.0.toBigDecimal()).toDouble().run {
                                // For a disparity of 1500 the value is 15.0, which equals 15.0, so
                                // the text is "15". For 1250 the value is 12.5, which differs from
                                // 12.0, so the text is "12.5".
                                val intPrice = toInt()
                                val decimalPrice = toBigDecimal()
                                decimalPrice.setScale(2)

                                if (this == intPrice.toDouble()) intPrice.toBigDecimal().toString() else decimalPrice.toString()
                            })).relativeSize(
                        0.6f,
                        0,
                        App.app.getString(R.string.format_price).format(
                            item.disparity.toBigDecimal().divide(100.0.toBigDecimal()).toDouble().run {
                                // The same string is built a second time only to find the end
                                // index passed to relativeSize with 0.6f and start 0. That index
                                // is just past the first "¥", or 0 when the string has none.
                                val intPrice = toInt()
                                val decimalPrice = toBigDecimal()
                                decimalPrice.setScale(2)

                                if (this == intPrice.toDouble()) intPrice.toBigDecimal().toString() else decimalPrice.toString()
                            }).indexOf("¥") + 1
                    )
                )
        }
    }

    private val mEmptyView by lazy {
        // Inflated without a parent, so rootView is the inflated view itself. Its text and image
        // are set to the supplier-specific empty state.
        val emptyView = LayoutInflater.from(obtainContext()).inflate(R.layout.activity_empty, null)
        (emptyView.findViewById(R.id.tv_empty) as TextView).text =
            App.app.getString(R.string.empty_supplier)
        (emptyView.findViewById(R.id.iv_empty) as ImageView).setImageDrawable(
            ContextCompat.getDrawable(
                App.app,
                R.drawable.empty_supplier
            )!!
        )
        emptyView.rootView
    }
}
