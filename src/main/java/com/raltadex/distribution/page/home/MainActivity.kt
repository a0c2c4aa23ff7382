/*
 * Hosts four tab fragments in a non-swipeable ViewPager and keeps it in step with a bottom
 * navigation view. A tap on the navigation view only moves the pager. The pager's page-change
 * listener then checks the matching menu item, sends guests who choose any tab other than home to
 * the login page and back to home, and picks the status bar mode. Bus subscriptions either restart
 * the app after logout or open a forced login when the token fails. Pressing back twice within one
 * second closes the activity.
 */
package com.raltadex.distribution.page.home

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.ext.LogoutMessage
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.ext.TokenFailureMessage
import com.raltadex.distribution.ext.normalScheduler
import com.raltadex.distribution.page.login.LoginActivity
import com.raltadex.distribution.page.order.OrderFragment
import com.raltadex.distribution.page.tabbusinessspace.TabBusinessSpaceFragment
import com.raltadex.distribution.page.tabhome.TabHomeFragment
import com.raltadex.distribution.page.user.UserFragment
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.rxkotlin.plusAssign

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseMvpActivity<MainPresenter>() {

    companion object {
        const val KEY_POSITION = "key_position" // 跳转到哪个底部导航
    }

    // Time in milliseconds of the last back press that showed the hint. It starts at 0, so the
    // first press always shows the hint rather than finishing.
    private var backTouchTime: Long = 0
    override val layoutRes: Int = R.layout.activity_main
    override val presenter: MainPresenter by lazy {
        MainPresenter(
            coroutineContext,
            this
        )
    }
    // Read once from the launch intent and defaults to 0, the home tab. It is also the fallback
    // for unknown menu ids.
    private val checkPosition: Int by lazy { intent.getIntExtra(KEY_POSITION, 0) }

    private val pageAdapter: MainPageAdapter by lazy { MainPageAdapter(supportFragmentManager) }
    // The activity holds these instances, so the adapter always returns the same fragment for a
    // position, and mainPageScroll can reach the home fragment.
    private val homeFragment: TabHomeFragment by lazy { TabHomeFragment() }// 首页
    private val businessSpaceFragment: TabBusinessSpaceFragment by lazy { TabBusinessSpaceFragment() }// 商务空间
    private val orderFragment: OrderFragment by lazy { OrderFragment() }// 订单
    private val userFragment: UserFragment by lazy { UserFragment() }// 我的


    override fun initViews(savedInstanceState: Bundle?) {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        main_vp.setSwipeable(false)
        // With four pages, a limit of 3 keeps every page alive once it has been created.
        main_vp.offscreenPageLimit = 3
        main_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                if (!AuthStore.isLogin() && position != 0) {
                    // 未登录则跳转到登录页
                    startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                    // Setting currentItem fires onPageSelected again with the home position, so
                    // a guest is sent back to the home tab.
                    main_vp.currentItem = 0
                } else {
                    // On the first selection menuItem is still unassigned, so the item at the
                    // launch position is unchecked instead.
                    if (menuItem == null) {
                        bnv.menu.getItem(checkPosition).isChecked = false
                    } else {
                        menuItem?.isChecked = false
                    }
                    // Remembers the checked item, so the next selection unchecks only that one.
                    menuItem = bnv.menu.getItem(position)
                    menuItem?.isChecked = true
                }

                // 是否是订单页
                if (position == 2) {
                    // Position 2 is the order tab, which uses a light status bar. Every other tab
                    // uses a dark one.
                    QMUIStatusBarHelper.setStatusBarLightMode(obtainContext())
                } else {
                    QMUIStatusBarHelper.setStatusBarDarkMode(obtainContext())
                }
            }

        })


        main_vp.adapter = pageAdapter
        bnv.itemTextAppearanceActive = R.style.bottom_selected_text
        bnv.itemTextAppearanceInactive = R.style.bottom_normal_text
        // Returning false stops the view from changing its own selection, so checking happens only
        // in onPageSelected. For example, a guest taps the order tab, the pager moves to 2, and
        // onPageSelected(2) opens login and sets item 0. Then onPageSelected(0) checks home, so
        // the order item never stays checked.
        bnv.setOnNavigationItemSelectedListener {
            main_vp.currentItem = when (it.itemId) {
                R.id.menu_home -> 0
                R.id.menu_trading_area -> 1
                R.id.menu_order -> 2
                R.id.menu_service -> 3
                else -> checkPosition
            }
            // 阻止原有对底部tab的更改
            return@setOnNavigationItemSelectedListener false

        }

        main_vp.currentItem = checkPosition
        // When checkPosition is 0 the pager is already on page 0, so no page-change event fires.
        // The item has to be checked here directly.
        bnv.menu.getItem(checkPosition).isChecked = true
        menuItem = bnv.menu.getItem(checkPosition)


        // 用户退出登录
        disposes += RxBus.register<LogoutMessage>().normalScheduler().subscribe {
            // Logs out and relaunches this activity in a cleared task. finishAffinity also drops
            // any remaining activities.
            App.app.logout()
            startActivity(Intent(obtainContext(), MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            finishAffinity()
        }
        // 用户 token 失败
        disposes += RxBus.register<TokenFailureMessage>().normalScheduler().subscribe {
            // Logs out and opens login with the force flag set. This activity stays in the back
            // stack.
            App.app.logout()
            startActivity(Intent(obtainContext(), LoginActivity::class.java).apply {

                putExtra("key_is_force", true)
            })

        }


    }


    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * 将页面滚动比例分发给首页
     */
    fun mainPageScroll(rate: Double) {
        // Forwards the rate to the home fragment, creating that fragment if it does not exist yet.
        homeFragment.mainPageScrollY(rate)
    }


    internal var menuItem: MenuItem? = null

    /**
     * 切换到新 intent 中指定的底部导航位置
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // This local shadows the launch position; onPageSelected reverts guests to the home tab,
        // so the bottom view follows the page the pager shows.
        val checkPosition: Int = intent.getIntExtra(KEY_POSITION, 0)
        main_vp.currentItem = checkPosition

        // Reads the position back from the pager, so a guest reverted to home gets the home item
        // checked.
        bnv.menu.getItem(main_vp.currentItem).isChecked = true
        menuItem = bnv.menu.getItem(main_vp.currentItem)
    }


    /**
     * fragment主导航适配器
     */
    inner class MainPageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Positions 0 to 3 match the menu ids mapped in the navigation listener.
         */
        override fun getCount(): Int = 4

        override fun getItem(position: Int): Fragment =
                when (position) {
                    0 -> homeFragment
                    1 -> businessSpaceFragment
                    2 -> orderFragment
                    3 -> userFragment
                    else -> throw IllegalArgumentException("没有这个position")
                }
    }


    // 监听点击返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val currentTime = System.currentTimeMillis();
            // For example, presses at 5000 and 5800 are 800 apart, so the second one finishes.
            // Presses at 5000 and 6200 show the hint again and reset the timestamp.
            if (currentTime - backTouchTime > 1000) {
                val hint = App.app.getString(R.string.back_hint)
                if (hint.isNotEmpty()) {
                    CommonUtils.showToast(App.app, hint)
                }
                backTouchTime = currentTime;
            } else {
                finish();
            }
            // The back key is always consumed, so the default back handling never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event)
    }
}
