/*
 * Shows a company's name, region and industry, opens its business licence image in a centred popup
 * and links to the company introduction page. Callers start it through gotoActivity, which puts
 * the company id in the intent. The id is read lazily and handed to CompanyInfoPresenter, and
 * initViews asks that presenter to load the data. The presenter calls back renderCompanyInfo,
 * which fills the text views and wires the licence and introduction rows to the received model.
 */
package com.raltadex.distribution.page.companyinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.GlideApp
import com.raltadex.distribution.page.companyintroduction.CompanyIntroductionActivity

import razerdp.basepopup.BasePopupWindow

class CompanyInfoActivity : BaseMvpActivity<CompanyInfoPresenter>() {

    companion object {
        private const val KEY_COMPANY_ID = "KEY_COMPANY_ID"
        fun gotoActivity(context: Context, companyId: Long) {
            val intent = Intent(context, CompanyInfoActivity::class.java)
            intent.putExtra(KEY_COMPANY_ID, companyId)
            context.startActivity(intent)
        }
    }

    /**
     * A missing extra yields 0, which is still passed on to the presenter and to the introduction
     * page.
     */
    private val companyId by lazy { intent.getLongExtra(KEY_COMPANY_ID, 0) }

    override val presenter: CompanyInfoPresenter by lazy {
        CompanyInfoPresenter(companyId, coroutineContext, this@CompanyInfoActivity)
    }

    override val layoutRes: Int = R.layout.activity_company_info

    internal val imagePop by lazy { ImagePop(obtainContext()) }

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<LinearLayout>(R.id.ll_company_introduction).setOnClickListener {
        }
        presenter.loadCompanyInfo()
    }

    fun renderCompanyInfo(data: CompanyInfoModel?) {
        // A null model leaves the views and the row listeners as they were.
        data?.let {
            val tvCompany = findViewById<TextView>(R.id.tv_company_name)
            tvCompany.text = data.companyName

            val tvWhereArea = findViewById<TextView>(R.id.tv_where_area)
            tvWhereArea.text = data.region

            val tvIndustry = findViewById<TextView>(R.id.tv_industry)
            tvIndustry.text = data.industryName

            findViewById<LinearLayout>(R.id.ll_business_license).setOnClickListener {
                // The image is loaded into the popup before it is shown, using the URL captured
                // from this model.
                imagePop.renderImage(data.licensePicture)
                imagePop.showPopupWindow()
            }

            findViewById<LinearLayout>(R.id.ll_company_introduction).setOnClickListener {
                CompanyIntroductionActivity.gotoActivity(obtainContext(), companyId)
            }
        }
    }


    class ImagePop(context: Context) : BasePopupWindow(context) {
        /**
         * Assigned in onCreateContentView and read by renderImage, so the content view must exist
         * before an image is loaded.
         */
        private lateinit var view: View

        override fun onCreateContentView(): View {
            view = createPopupById(R.layout.pop_img)
            view.findViewById<ImageView>(R.id.img_dismiss).setOnClickListener {
                dismiss()
            }
            setPopupGravity(Gravity.CENTER)
            return view
        }

        fun renderImage(url: String) {
            GlideApp.with(context).load(url).into(view.findViewById<ImageView>(R.id.pv))
        }
    }
}
