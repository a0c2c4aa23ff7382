/*
 * Shows two group-buy lists, one underway and one for previews, as pages of a ViewPager with
 * matching tabs. The header's right title opens WebActivity on the rules page. The presenter is
 * built lazily from the activity's coroutine context.
 */
package com.raltadex.distribution.page.groupbuylist

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.page.web.WebActivity
import kotlinx.android.synthetic.main.activity_group_buy_list.*

class GroupBuyListActivity : BaseMvpActivity<GroupBuyListPresenter>() {
    override val presenter by lazy { GroupBuyListPresenter(coroutineContext, this) }

    override val layoutRes = R.layout.activity_group_buy_list

    override fun initViews(savedInstanceState: Bundle?) {

        // Passes the contract title and the relative path "/rule" as extras under KEY_TITLE_TEXT
        // and KEY_URL.
        hv_header.setRightTitleClickListener {
            val bundle = Bundle()
            bundle.putString("KEY_TITLE_TEXT", App.app.getString(R.string.group_buy_contract))
            bundle.putString("KEY_URL", "/rule")
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
        // The adapter is attached before setupWithViewPager, which creates tabs from it.
        // removeAllTabs then drops those tabs so the two labelled tabs can be added in adapter
        // order: index 0 is underway, index 1 is preview.
        vp.adapter = pageAdapter
        tab_group_buy.setupWithViewPager(vp)
        tab_group_buy.removeAllTabs()
        tab_group_buy.newTab().apply {
            // The padding spaces widen the tab label.
            this.text = "    火爆拼采中    "
            tab_group_buy.addTab(this)
        }
        tab_group_buy.newTab().apply {
            this.text = "           预告           "
            tab_group_buy.addTab(this)
        }


    }

    // The adapter and fragments are lazy. Each getItem call for a position returns the same
    // fragment instance; getInstance(true) builds the underway list and false the preview list.
    private val pageAdapter by lazy { StatusPageAdapter(supportFragmentManager) }
    private val underwayFragment by lazy { GroupBuyListFragment.getInstance(true) }
    private val prepareFragment by lazy { GroupBuyListFragment.getInstance(false) }

    inner class StatusPageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * getCount fixes positions to 0 and 1. Any other position throws.
         */
        override fun getItem(position: Int): Fragment = when (position) {
            0 -> underwayFragment
            1 -> prepareFragment
            else -> throw IllegalArgumentException("没有这个position")
        }

        override fun getCount() = 2
    }
}
