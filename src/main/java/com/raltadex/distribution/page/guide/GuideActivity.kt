/*
 * Onboarding screen whose flow depends on the user_type extra. With type 1 it asks the presenter
 * for categories and shows them as toggleable chips in a flexbox list. On enter it opens
 * MainActivity directly when no chip is selected; otherwise it shows a loading dialog and passes
 * the list to the presenter. Any other type hides the list, swaps the texts to an invite prompt
 * and opens MainActivity with key_position 1. loadCategoryASuccess, loadHobbySuccess and showError
 * are public entry points for results, and showError closes the loading dialog.
 */
package com.raltadex.distribution.page.guide

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.page.home.MainActivity
import com.raltadex.distribution.page.tabhome.CategoryAModel
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_guide.*
import kotlinx.coroutines.Dispatchers

class GuideActivity : BaseMvpActivity<GuidePresenter>() {

    companion object {
        const val USER_TYPE = "user_type"
    }

    /**
     * Created on first use, after the activity context exists; it is shown before each presenter
     * request and hidden through closeDialog.
     */
    private val dialogLoading: QMUITipDialog by lazy { CommonUtils.dialogLoading(obtainContext()) }

    /**
     * Built with the main dispatcher and this activity as its view.
     */
    override val presenter: GuidePresenter by lazy { GuidePresenter(Dispatchers.Main, this) }

    override val layoutRes = R.layout.activity_guide

    /**
     * Renders each category as a chip whose background and text colour follow its check flag:
     * white text on the selected background when checked, color999 on the other background when
     * not.
     */
    class CategoryAdapter : BaseQuickAdapter<CategoryAModel, BaseViewHolder>(R.layout.item_guide_category) {
        override fun convert(helper: BaseViewHolder, item: CategoryAModel) {
            helper.setText(R.id.tv_item_guide_name, item.name)
                .setBackgroundRes(R.id.tv_item_guide_name, if (item.check) R.drawable.guide_category_bg_y else R.drawable.guide_category_bg_n)
                .setTextColor(R.id.tv_item_guide_name, if (item.check) ContextCompat.getColor(App.app, R.color.white) else ContextCompat.getColor(App.app, R.color.color999))
        }

    }

    private val categoryAdapter: CategoryAdapter by lazy { CategoryAdapter() }
    /**
     * A missing extra defaults to 1, so a launch without it runs the category-selection flow.
     */
    private val userType: Int by lazy { intent.getIntExtra(USER_TYPE, 1) }
    var nameList: MutableList<CategoryAModel> = mutableListOf()

    override fun initViews(savedInstanceState: Bundle?) {
        tv_guide_enter.setOnClickListener {
            if (userType == 1) {
                val collectionList = nameList.filter { it.check }
                // With no chip selected, the hobby request is skipped and MainActivity opens
                // directly.
                if (collectionList.isEmpty()) loadHobbySuccess()
                else {
                    dialogLoading.show()
                    // Sends the whole list, unchecked entries included, so the check flags carry
                    // the selection.
                    presenter.loadHobby(nameList)
                }
            } else {
                val bundle = Bundle()
                bundle.putInt("key_position", 1)
                val homeIntent = Intent(this@GuideActivity, MainActivity::class.java)
                homeIntent.putExtras(bundle)
                startActivity(homeIntent)
                finish()
            }
        }
        val flexboxLayoutManager = FlexboxLayoutManager(obtainContext())
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
        rv_guide_category.layoutManager = flexboxLayoutManager
        // Flips the tapped model's check flag and redraws only that row; position indexes
        // nameList, which is the same list the adapter holds after loadCategoryASuccess.
        categoryAdapter.setOnItemClickListener { _, _, position ->
            val model = nameList[position]
            model.check = !model.check
            nameList[position] = model
            categoryAdapter.notifyItemChanged(position)
        }
        rv_guide_category.adapter = categoryAdapter
        if (userType == 1) {
            dialogLoading.show()
            presenter.loadCategoryA()
        } else {
            tv_guide_name.text = App.app.getString(R.string.become_twitter)
            tv_guide_type.text = App.app.getString(R.string.make_money)
            tv_guide_enter.text = App.app.getString(R.string.guide_invite)
            rv_guide_category.visibility = View.GONE
        }
    }

    /**
     * Keeps the base error handling, then hides the loading dialog so it does not stay up after a
     * failed request.
     */
    override fun showError(error: Throwable) {
        super.showError(error)
        closeDialog()
    }

    /**
     * Copies a non-empty result into nameList and hands that same list to the adapter, so toggles
     * made on nameList are what the adapter shows. An empty result keeps the old list and only
     * shows a toast; the dialog is not dismissed here.
     */
    fun loadCategoryASuccess(categoryList: List<CategoryAModel>) {
        if (categoryList.isNotEmpty()) {
            nameList.clear()
            nameList.addAll(categoryList)
            categoryAdapter.setNewData(nameList)
        } else {
            val error = App.app.getString(R.string.categoryA_error)
            if (error.isNotEmpty()) CommonUtils.showToast(App.app, error)
        }
    }

    /**
     * 关闭弹框
     */
    fun closeDialog() {
        // The guard makes a call do nothing when the dialog was never shown or is already
        // dismissed.
        if (dialogLoading.isShowing) {
            dialogLoading.dismiss()
        }
    }

    /**
     * Opens MainActivity without extras and finishes, so going back does not return to the guide.
     */
    fun loadHobbySuccess() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
