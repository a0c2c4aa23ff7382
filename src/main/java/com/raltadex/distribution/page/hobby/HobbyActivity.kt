/*
 * Shows a selectable list of interest categories and submits the user's choice. Setup lays the
 * list out with flexbox, shows the loading dialog and asks the presenter for categories.
 * loadCategoryASuccess pre-checks categories whose id matches an interestId from the HobbyModel
 * list passed in the intent under KEY_HOB_LIST. Tapping a category flips its check flag and
 * redraws that row. The enter button sends the adapter's whole list to presenter.loadHobby. On
 * success a CareCategoryMessage is posted on RxBus and the screen finishes. closeDialog and
 * showError end the loading state.
 */
package com.raltadex.distribution.page.hobby

import android.os.Bundle
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.CareCategoryMessage
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.page.tabhome.CategoryAModel
import com.raltadex.distribution.page.user.HobbyModel
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_hobby.*
import kotlinx.coroutines.Dispatchers

class HobbyActivity : BaseMvpActivity<HobbyPresenter>() {

    /**
     * One dialog serves both requests; closeDialog only dismisses it when it is showing, so
     * repeated calls do nothing.
     */
    private val dialogLoading: QMUITipDialog by lazy {
        CommonUtils.dialogLoading(obtainContext())
    }

    override val presenter: HobbyPresenter by lazy {
        HobbyPresenter(Dispatchers.Main, this)
    }

    override val layoutRes: Int
        get() = R.layout.activity_hobby

    private val categoryAdapter: CategoryAdapter by lazy {
        CategoryAdapter()
    }

    /**
     * Nullable because the intent may carry no list; lazy, so the extra is read once.
     */
    private val nameList: ArrayList<HobbyModel>? by lazy {
        intent.getParcelableArrayListExtra<HobbyModel>(KEY_HOB_LIST)
    }

    public override fun initViews(savedInstanceState: Bundle?) {
        // Items flow in a row packed toward the start.
        rv_hobby_category.layoutManager = FlexboxLayoutManager(obtainContext()).let {
            it.flexDirection = FlexDirection.ROW
            it.justifyContent = JustifyContent.FLEX_START
            it
        }
        categoryAdapter.setOnItemClickListener { _, _, position ->
            val category = categoryAdapter.data[position]
            // The flag is flipped on the same object. notifyItemChanged then redraws only this
            // row, so convert applies the new background and text color.
            category.check = !category.check
            categoryAdapter.data[position] = category
            categoryAdapter.notifyItemChanged(position)
        }
        rv_hobby_category.adapter = categoryAdapter
        // The dialog is shown before the request and is dismissed through closeDialog or
        // showError.
        dialogLoading.show()
        presenter.loadCategoryA()

        tv_hobby_enter.setOnClickListener {
            dialogLoading.show()
            // The full list, checked or not, is passed on, so each item's check flag carries the
            // selection.
            presenter.loadHobby(categoryAdapter.data)
        }
    }

    fun loadCategoryASuccess(categoryList: MutableList<CategoryAModel>) {
        if (categoryList.isNotEmpty()) {
            // Flags are only ever set to true here. For example, with passed interestIds 3 and 7
            // and category ids 1, 3 and 5, only category 3 becomes checked.
            if (nameList != null && nameList!!.isNotEmpty()) {
                val list: ArrayList<HobbyModel> = nameList!!
                for (m in categoryList) {
                    for (l in list) {
                        if (m.id == l.interestId) {
                            m.check = true
                        }
                    }
                }
            }
            categoryAdapter.setNewData(categoryList)
        } else {
            // An empty category list shows a toast and leaves the adapter's data unchanged.
            val msg = App.app.getString(R.string.categoryA_error)
            if (msg.isNotEmpty()) {
                CommonUtils.showToast(App.app, msg)
            }
        }
    }

    fun loadHobbySuccess() {
        // The message is posted before finish so subscribers learn the interests changed.
        RxBus.post(CareCategoryMessage)
        val msg = App.app.getString(R.string.certificat_success)
        if (msg.isNotEmpty()) {
            CommonUtils.showToast(App.app, msg)
        }
        finish()
    }

    override fun showError(error: Throwable) {
        super.showError(error)
        // A failed request must also dismiss the loading dialog, so it is closed after the base
        // handling.
        closeDialog()
    }

    fun closeDialog() {
        if (dialogLoading.isShowing) {
            dialogLoading.dismiss()
        }
    }

    companion object {
        /**
         * Intent extra key for the ArrayList of HobbyModel used to pre-check categories.
         */
        const val KEY_HOB_LIST = "key_hob_list"
    }

    class CategoryAdapter : BaseQuickAdapter<CategoryAModel, BaseViewHolder>(R.layout.item_guide_category) {
        /**
         * A checked item gets guide_category_bg_y with white text; an unchecked one gets
         * guide_category_bg_n with color999.
         */
        override fun convert(helper: BaseViewHolder, item: CategoryAModel) {
            helper.setText(R.id.tv_item_guide_name, item.name)
                .setBackgroundRes(
                    R.id.tv_item_guide_name,
                    if (item.check) R.drawable.guide_category_bg_y else R.drawable.guide_category_bg_n
                )
                .setTextColor(
                    R.id.tv_item_guide_name,
                    if (item.check) ContextCompat.getColor(App.app, R.color.white)
                    else ContextCompat.getColor(App.app, R.color.color999)
                )
        }
    }
}
