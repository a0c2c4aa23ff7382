/*
 * Shows a company's profile as four swipeable pages under a tab bar: three rich-text pages for
 * introduction, qualification and service, then a CompanyElegantFragment page. gotoActivity passes
 * the company id in as an intent extra, and a missing extra reads as 0. That id goes to every page
 * fragment and to the presenter. initViews attaches the pager adapter, links the TabLayout to the
 * ViewPager and swaps in custom tab views. Tab titles and fragments are paired only by their index
 * in two separate lists.
 */
package com.raltadex.distribution.page.companyintroduction

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.base.BaseMvpFragment
import com.raltadex.distribution.widget.CompanyIntroductionTab
import kotlinx.android.synthetic.main.activity_company_introduction.*

class CompanyIntroductionActivity: BaseMvpActivity<CompanyIntroductionPresenter>() {
  companion object {
    private const val KEY_COMPANY_ID = "KEY_COMPANY_ID"
    
    /**
     * Callers use this instead of building the Intent themselves, so the extra key stays private
     * to this class.
     */
    fun gotoActivity(context: Context, companyId: Long) {
      Intent(context, CompanyIntroductionActivity::class.java).apply {
        putExtra(KEY_COMPANY_ID, companyId)
      }.also { context.startActivity(it) }
    }
  }
  
  // extras
  private val companyId by lazy { intent.getLongExtra(KEY_COMPANY_ID, 0) }
  // Kept in the same order as fragments, because index i in both lists describes the same tab;
  // reordering one list without the other mislabels the pages.
  private val tabTitle by lazy {
    listOf(
      App.app.getString(CompanyRichTextType.INTRODUCTION.displayStringRes()),
      App.app.getString(CompanyRichTextType.QUALIFICATION.displayStringRes()),
      App.app.getString(CompanyRichTextType.SERVICE.displayStringRes()),
      App.app.getString(R.string.company_elegant)
    )
  }
  // Built once per activity instance and reused by the adapter, so getItem hands back the same
  // fragment object for a position every time it is asked.
  private val fragments by lazy {
    listOf(
      CompanyRichTextFragment.getInstance(CompanyRichTextType.INTRODUCTION.serialize(), companyId),
      CompanyRichTextFragment.getInstance(CompanyRichTextType.QUALIFICATION.serialize(), companyId),
      CompanyRichTextFragment.getInstance(CompanyRichTextType.SERVICE.serialize(), companyId),
      CompanyElegantFragment.getInstance(companyId)
    )
  }
  
  // Abstracts
  override val layoutRes: Int = R.layout.activity_company_introduction
  override val presenter by lazy { CompanyIntroductionPresenter(companyId, coroutineContext, this) }
  override fun initViews(savedInstanceState: Bundle?) {
    introduction_vp.adapter = pageAdapter
    introduction_tl.run {
      setupWithViewPager(introduction_vp)
      // setupWithViewPager fills the bar from the adapter's page titles, which this adapter does
      // not supply. Those tabs are removed and replaced while the pager link stays in place.
      removeAllTabs()
      tabTitle.forEach {
        newTab().apply {
          // Each tab shows a CompanyIntroductionTab view carrying the title at the same index.
          customView = CompanyIntroductionTab(obtainContext()).apply { text = it }
        }.also(this::addTab)
      }
    }
  }
  
  // Page Adapter
  private val pageAdapter by lazy { CompanyIntroductionPageAdapter(supportFragmentManager) }
  inner class CompanyIntroductionPageAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {
    /**
     * Position maps straight onto the fragments list, and getCount keeps it within 0 to 3.
     */
    override fun getItem(position: Int): BaseMvpFragment<*> = fragments[position]
    override fun getCount(): Int = fragments.size
  }
}
