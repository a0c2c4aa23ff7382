/*
 * Hosts the home screen: a header bar whose background opacity follows scrolling, above a
 * ViewPager whose first page is a main page followed by one page per top-level category. initViews
 * sets up the header and search entry, then asks the presenter for categories, both at start and
 * on every network-change message from RxBus. The presenter answers through renderCategoryAList,
 * which rebuilds the fragments list that HomePageAdapter reads, resets the page listener and
 * rebuilds the tabs. headDrawableAlpha is shared state: mainPageScrollY sets it, and the page
 * listener reapplies it on page 0 and uses full opacity on other pages.
 */
package com.raltadex.distribution.page.tabhome

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpFragment
import com.raltadex.distribution.ext.NetChangedMessage
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.ext.normalScheduler
import com.raltadex.distribution.ext.statusBarHeight
import com.raltadex.distribution.page.searchrecord.SearchRecordActivity
import com.raltadex.distribution.widget.CategoryATab
import com.raltadex.distribution.widget.EmptyView
import com.google.android.material.tabs.TabLayout
import io.reactivex.rxkotlin.plusAssign

class TabHomeFragment : BaseMvpFragment<TabHomePresenter>() {
    override val presenter: TabHomePresenter by lazy { TabHomePresenter(coroutineContext, this) }

    override val layoutRes: Int = R.layout.fragment_tab_home

    private val pageAdapter: HomePageAdapter by lazy { HomePageAdapter(childFragmentManager) }

    override fun initViews(savedInstanceState: Bundle?) {
        val headLl = requireView().findViewById<LinearLayout>(R.id.ll_head)

        // Top padding equal to the status bar height keeps the header content below the status
        // bar.
        headLl.setPadding(0, statusBarHeight, 0, 0)
        // The !! throws if the drawable cannot be loaded.
        headLl.background = ContextCompat.getDrawable(App.app, R.drawable.home_bg_shape)!!

        requireView().findViewById<RelativeLayout>(R.id.rl_search).setOnClickListener {
            activity?.let {
                it.startActivity(Intent(it, SearchRecordActivity::class.java))
            }
        }
        // A rate of 0 falls below 0.1, so the header starts fully transparent.
        mainPageScrollY(0.0)

        // Every NetChangedMessage reloads the categories, and the subscription is kept in
        // disposes.
        disposes += RxBus.bus
                .ofType(NetChangedMessage::class.java)
                .doOnError { it.printStackTrace() }
                .normalScheduler()
                .subscribe {
                    presenter.loadCategoryA()
                }
        presenter.loadCategoryA()
    }

    override fun showError(error: Throwable) {
        super.showError(error)
    }

    private var headDrawableAlpha = 0
    /**
     * Turns a scroll rate into header alpha: below 0.1 gives 0, otherwise 255 times rate
     * truncated, so 0.05 gives 0 and 0.5 gives 127. The value is stored so the page listener can
     * restore it when page 0 is shown again.
     */
    fun mainPageScrollY(rate: Double) {
        headDrawableAlpha = if (rate < 0.1) {
            0
        } else {
            (255 * rate).toInt()
        }
        val headLl = requireView().findViewById<LinearLayout>(R.id.ll_head)
        // mutate() gives this view its own drawable state, so changing alpha does not alter other
        // users of the same drawable.
        headLl?.let { it.background.mutate().alpha = headDrawableAlpha }
    }

    /**
     * Index 0 is always the main page and index i+1 is the i-th category, matching the tab order
     * built in renderCategoryAList.
     */
    val fragments = mutableListOf<Fragment>()

    /**
     * Page that was current when the last drag began.
     */
    private var tempPagePosition = 0
    /**
     * Last scroll state seen, read by onPageScrolled.
     */
    private var pageState = ViewPager.SCROLL_STATE_IDLE

    fun renderCategoryAList(categoryAList: List<CategoryAModel>) {

        requireView().findViewById<EmptyView>(R.id.empty).show(false)

        // Clearing before refilling means a reload replaces the pages instead of appending to
        // them.
        fragments.clear()
        fragments.add(TabMainFragment())

        categoryAList.forEach { fragments.add(TabClassifyFragment.getInstance(it.id)) }

        val vp = requireView().findViewById<ViewPager>(R.id.vp_home)
        vp.adapter = pageAdapter
        // An earlier load's listeners are dropped; setupWithViewPager below adds the tab bar's
        // again.
        vp.clearOnPageChangeListeners()
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    //正在滑动
                    ViewPager.SCROLL_STATE_DRAGGING -> {
                        tempPagePosition = vp.currentItem
                    }
                    //停止滑动
                    ViewPager.SCROLL_STATE_IDLE -> {
                        // Idle on the page where the drag began means the drag snapped back, so
                        // the full opacity set during the drag is undone on page 0.
                        if (tempPagePosition == vp.currentItem) {
                            //停留在页面0 不滑动
                            if (vp.currentItem == 0) {
                                val headLl = requireView().findViewById<LinearLayout>(R.id.ll_head)
                                headLl.background.mutate().alpha = headDrawableAlpha
                            }
                        }
                    }
                }
                // Saved after the switch so onPageScrolled sees the newest state.
                pageState = state
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                //从首页拖动时头部不透明
                if (position == 0 && pageState == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Dragging away from page 0 makes the header fully opaque.
                    val headLl = requireView().findViewById<LinearLayout>(R.id.ll_head)
                    headLl.background.mutate().alpha = 255
                }
                val fragment = fragments[position]

                if (fragment is TabClassifyFragment) {
                }
            }

            // Page 0 shows the stored scroll-based alpha, and every other page shows a fully
            // opaque header.
            override fun onPageSelected(position: Int) {
                val headLl = requireView().findViewById<LinearLayout>(R.id.ll_head)
                headLl.background.mutate().alpha = if (position == 0) {
                    headDrawableAlpha
                } else {
                    255
                }
            }
        })

        val tab = requireView().findViewById<TabLayout>(R.id.tb)

        tab.setupWithViewPager(vp)
        // setupWithViewPager builds default tabs from the adapter, so they are removed and
        // replaced by custom views added in fragment order, keeping tab i linked to page i.
        tab.removeAllTabs()

        //TabLayout添加首页
        var mTab = tab.newTab()
        var mCustomView = CategoryATab(obtainContext())
        mCustomView.text = App.app.getString(R.string.home_title)
        mTab.setCustomView(mCustomView)
        tab.addTab(mTab)

        //TabLayout添加分类
        for (categoryA in categoryAList) {
            mTab = tab.newTab()
            mCustomView = CategoryATab(obtainContext())
            mCustomView.text = categoryA.name
            mTab.setCustomView(mCustomView)
            // The tag carries the whole category model for this tab.
            mTab.setTag(categoryA)
            tab.addTab(mTab)
        }
    }

    /**
     * Reads the outer fragments list directly, so it reflects the most recent renderCategoryAList
     * call.
     */
    inner class HomePageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        // A page is kept under its category's id (the main page under 0), not its position, so a
        // reload with other categories or another order does not bring back another category's
        // page.
        override fun getItemId(position: Int): Long {
            return (fragments[position] as? TabClassifyFragment)?.categoryAId ?: 0L
        }
    }
}
