/*
 * Shows stores grouped by industry as swipeable pages under a tab strip. On view setup the
 * presenter fetches the industry list. Its callback, renderIndustries, builds one StoreFragment
 * per industry, attaches the pager adapter and replaces the tabs with IndustryTab views tagged
 * with their IndustryModel. The pager adapter reads the shared fragments list directly, so that
 * list must be filled before the adapter is set.
 */
package com.raltadex.distribution.page.allstorelist

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.widget.IndustryTab
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_all_store.*

class AllStoreListActivity : BaseMvpActivity<AllStoreListPresenter>() {
    override val presenter: AllStoreListPresenter by lazy { AllStoreListPresenter(coroutineContext, this) }

    // Page count and content come live from fragments, so position i shows the fragment built for
    // the i-th industry.
    inner class StorePageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment = fragments[position]
        override fun getCount(): Int = fragments.size
    }

    override val layoutRes: Int = R.layout.activity_all_store

    override fun initViews(savedInstanceState: Bundle?) {
        presenter.loadIndustries()
    }

    private val storePageAdapter: StorePageAdapter by lazy {
        StorePageAdapter(supportFragmentManager)
    }
    private val fragments = arrayListOf<Fragment>()

    fun renderIndustries(list: List<IndustryModel>) {
        // Clearing first makes a repeat call replace the pages rather than append to them; an
        // empty list gives zero pages and no tabs.
        fragments.clear()
        list.forEach {
            fragments.add(StoreFragment.getInstance(it.id))
        }
        vp.adapter = storePageAdapter

        tl_industry.setupWithViewPager(vp)
        // setupWithViewPager fills tabs from the adapter's page titles; these are dropped so the
        // custom tabs below take their place in the same order as the fragments.
        tl_industry.removeAllTabs()
        // Detaching before adding keeps the listener from seeing the selections addTab makes and
        // from being registered twice when this runs again.
        tl_industry.removeOnTabSelectedListener(tabSelectedListener)
        list.forEach {
            val tab = tl_industry.newTab()
            val view = IndustryTab(obtainContext())
            view.text = it.name
            tab.customView = view
            tab.tag = it
            tl_industry.addTab(tab)
        }
        tl_industry.addOnTabSelectedListener(tabSelectedListener)
    }

    private val tabSelectedListener by lazy {
        object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        }
    }
}
