/*
 * Shows a paged list of industrial belts, where each description can be expanded and each row
 * opens that belt's products. initViews wires up the adapter and asks the presenter for the first
 * page. The presenter answers through the Page callbacks: refreshList replaces the data, and
 * renderMoreList appends each page loaded on scroll. A row's expanded state lives in its model's
 * check flag, which the child-click handler flips and convert hands to ExpandTextView on the next
 * bind.
 */
package com.raltadex.distribution.page.industrialbeltlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.ext.GlideApp
import com.raltadex.distribution.page.productlist.ProductListActivity
import com.raltadex.distribution.widget.ExpandTextView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

class IndustrialBeltActivity : BaseMvpActivity<IndustrialBeltPresenter>(), Page<IndustrialListModel> {

    private val dialogLoading by lazy {
        CommonUtils.dialogLoading(obtainContext())
    }
    override val presenter: IndustrialBeltPresenter by lazy {
        // The presenter shares the activity's coroutine context and gets this activity as its Page
        // view.
        IndustrialBeltPresenter(coroutineContext, this)
    }
    override val layoutRes: Int
        get() = R.layout.activity_industrial_belt_list

    private val industrialAdapter by lazy {
        IndustrialAdapter()
    }

    /**
     * Inflated without a parent and filled with the supplier empty-state text and image; the
     * adapter shows it whenever its data is empty.
     */
    private val mEmptyView by lazy {
        LayoutInflater.from(obtainContext()).inflate(R.layout.activity_empty, null).apply {
            findViewById<TextView>(R.id.tv_empty).text = App.app.getString(R.string.empty_supplier)
            findViewById<ImageView>(R.id.iv_empty).setImageDrawable(
                ContextCompat.getDrawable(
                    App.app,
                    R.drawable.empty_supplier
                )!!
            )
        }
    }

    override fun refreshList(list: List<IndustrialListModel>) {
        industrialAdapter.apply {
            // Because the empty view is set on every refresh, an empty first page shows the
            // placeholder, and since zero is below the page size, loading more ends as well.
            setEmptyView(mEmptyView)
            setNewData(list)
            // Fewer than a full page means there is nothing more to load
            if (list.size < Setting.PAGE_SIZE) {
                loadMoreEnd()
            }
        }

    }


    override fun renderMoreList(list: List<IndustrialListModel>) {
        industrialAdapter.apply {
            addData(list)
            // With a page size of 10, a page of 7 items ends loading, while a page of exactly 10
            // only completes this round, so the next scroll asks for another page even if that
            // page turns out empty.
            if (list.size < Setting.PAGE_SIZE) {
                loadMoreEnd()
            } else {
                loadMoreComplete()
            }
        }

    }

    override fun loadError() {
        industrialAdapter.apply {
            // Puts the load-more footer into its failed state instead of ending it.
            loadMoreFail()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val rvIndustrial = findViewById<RecyclerView>(R.id.rv_industrial)
        rvIndustrial.layoutManager = LinearLayoutManager(obtainContext())
        rvIndustrial.adapter = industrialAdapter.apply {
            // A row tap opens the product list in feature mode for that belt's id, with an empty
            // string as the third argument.
            setOnItemClickListener { _, _, i ->
                ProductListActivity.startActivity(
                    obtainContext(),
                    ProductListActivity.FEATURE_MODE,
                    "",
                    data[i].id
                )
            }
            // convert registers only lay_desc as a child click target. This handler flips that
            // row's check flag and rebinds every row, so ExpandTextView redraws it expanded or
            // collapsed.
            setOnItemChildClickListener { _, view, i ->
                when (view.id) {
                    R.id.lay_desc -> {
                        data[i].check = !data[i].check
                        notifyDataSetChanged()
                    }
                }
            }
            setOnLoadMoreListener(object :
                BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    dialogLoading.show()
                    presenter.loadMoreIndustrialList()
                }

            }, rvIndustrial)
        }

        dialogLoading.show()
        presenter.loadIndustrialList()


    }

    override fun showError(error: Throwable) {
        super.showError(error)
        closeDialog()
    }

    /**
     * The isShowing guard makes a call with the dialog already closed do nothing.
     */
    fun closeDialog() {
        if (dialogLoading.isShowing) {
            dialogLoading.dismiss()
        }
    }

    class IndustrialAdapter : BaseQuickAdapter<IndustrialListModel, BaseViewHolder>(R.layout.item_industrial) {

        override fun convert(helper: BaseViewHolder, item: IndustrialListModel) {
            // If the image fails to load, the default drawable is shown instead.
            GlideApp.with(mContext).load(item.beltPicture).error(R.drawable.iv_default).into(
                helper.getView<ImageView>(
                    R.id.iv_industrial
                )
            )
            // Province and city are joined with two spaces, and check tells ExpandTextView whether
            // the text starts expanded.
            helper.setText(R.id.tv_industrial_name, item.beltName)
                .addOnClickListener(R.id.lay_desc)
                .setText(R.id.tv_industrial_address, "${item.province}  ${item.city}")
                .getView<ExpandTextView>(R.id.tv_coll).setText(item.introduce, item.check,
                    object : ExpandTextView.Callback {
                        // Rows are recycled, so each callback sets lay_desc's visibility itself;
                        // otherwise a reused row could keep the previous item's toggle state.
                        override fun onExpand() {
                            helper.getView<LinearLayout>(R.id.lay_desc).visibility =
                                View.VISIBLE

                            helper.setText(R.id.desc_op_tv, "收起")
                                .setImageDrawable(
                                    R.id.iv_desc,
                                    ContextCompat.getDrawable(App.app, R.drawable.iv_pack_up)!!
                                )
                        }

                        override fun onCollapse() {

                            helper.getView<LinearLayout>(R.id.lay_desc).visibility =
                                View.VISIBLE

                            helper.setText(R.id.desc_op_tv, "更多")
                                .setImageDrawable(
                                    R.id.iv_desc,
                                    ContextCompat.getDrawable(App.app, R.drawable.iv_an)!!
                                )

                        }

                        // This callback removes the toggle row from the layout with GONE.
                        override fun onLoss() {
                            helper.getView<LinearLayout>(R.id.lay_desc).visibility =
                                View.GONE
                        }

                    })


        }
    }

}
