/*
 * Builds the user account screen: taps on its entries open other activities, and every resume asks
 * UserPresenter for user info, balance and collection count when AuthStore reports a login. The
 * presenter answers through the public success methods, which fill the views and store the user
 * info on App.app. WeChat binding starts when a logged-in, unbound user taps the name. A
 * WXResponse arriving on RxBus between onResume and onStop goes to bindWeChat, and a successful
 * bind reloads the user info so the name switches from the bind prompt to the nickname.
 */
package com.raltadex.distribution.page.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpFragment
import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.ext.BadgeView
import com.raltadex.distribution.ext.GlideApp
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.ext.WXResponse
import com.raltadex.distribution.ext.normalScheduler
import com.raltadex.distribution.ext.weChatLogin
import com.raltadex.distribution.page.address.AddressActivity
import com.raltadex.distribution.page.collectionstore.CollectionStoreActivity
import com.raltadex.distribution.page.invoice.InvoiceActivity
import com.raltadex.distribution.page.money.MoneyActivity
import com.raltadex.distribution.page.money.MoneyModel
import com.raltadex.distribution.page.poster.PosterActivity
import com.raltadex.distribution.page.set.SettingActivity
import com.raltadex.distribution.page.supplier.SupplierActivity
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.disposables.Disposable

import java.math.BigDecimal

class UserFragment : BaseMvpFragment<UserPresenter>() {

    /**
     * Created on first access with the fragment's coroutineContext and this fragment as the
     * callback target for results.
     */
    override val presenter: UserPresenter
            by lazy { UserPresenter(coroutineContext, this) }

    override val layoutRes: Int = R.layout.fragment_user_center

    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(
            obtainContext(),
            "YOUR_WECHAT_APP_ID"
        )
    }

    /**
     * Disposed in onStop and replaced in onResume, so WeChat responses are handled only while the
     * fragment is between those two callbacks.
     */
    private var wxDisposable: Disposable? = null

    override fun initViews(savedInstanceState: Bundle?) {
        // The view!! calls assume initViews runs after the layout is inflated; a null view would
        // throw here.
        view!!.findViewById<ImageView>(R.id.iv_user_setting).setOnClickListener {
            // When the fragment is detached, activity is null and the tap does nothing.
            activity?.let {
                it.startActivity(Intent(it, SettingActivity::class.java))
            }
        }

        view!!.findViewById<TextView>(R.id.user_withdrawal).setOnClickListener {
            activity?.let {
                it.startActivity(Intent(it, MoneyActivity::class.java))
            }
        }

        view!!.findViewById<LinearLayout>(R.id.lay_supplier).setOnClickListener {
            activity?.let {
                it.startActivity(Intent(it, SupplierActivity::class.java))
            }
        }
        view!!.findViewById<LinearLayout>(R.id.lay_address).setOnClickListener {
            activity?.let {
                it.startActivity(Intent(it, AddressActivity::class.java))
            }
        }
        view!!.findViewById<LinearLayout>(R.id.lay_posters).setOnClickListener {
            activity?.let {
                it.startActivity(Intent(it, PosterActivity::class.java))
            }
        }
        view!!.findViewById<LinearLayout>(R.id.lay_collection).setOnClickListener {
            activity?.let {
                it.startActivity(Intent(it, CollectionStoreActivity::class.java))
            }
        }

        view!!.findViewById<LinearLayout>(R.id.lay_invoice).setOnClickListener {
            // The KEY_TYPE extra set to KEY_TYPE_USER tells InvoiceActivity which invoice type to
            // open.
            val bundle = Bundle()
            bundle.putInt(InvoiceActivity.KEY_TYPE, InvoiceActivity.KEY_TYPE_USER)
            activity?.let {
                val intent = Intent(it, InvoiceActivity::class.java)
                intent.putExtras(bundle)
                it.startActivity(intent)
            }
        }

        view!!.findViewById<TextView>(R.id.user_name).setOnClickListener {

            // data!! relies on App.app.userInfo having been stored, for example by
            // loadUserInfoSuccess; if it is still null the tap throws.
            if (AuthStore.isLogin()) {
                val data = App.app.userInfo

                if (!data!!.isBindWeChat)
                    obtainContext().weChatLogin()
            }

        }

    }

    override fun onResume() {
        super.onResume()
        // When logged out none of the three loads run, so the views keep their layout defaults.
        if (AuthStore.isLogin()) {
            presenter.loadUserInfo()
            presenter.getMoney()

            presenter.loadCollectCount()
        }

        wxDisposable?.let {
            if (!it.isDisposed)
                it.dispose()
        }

        // Dispose any earlier subscription first so only one subscriber receives each WXResponse;
        // otherwise every resume would add another and bindWeChat would run once per stacked
        // subscriber.
        wxDisposable = RxBus.bus.ofType(WXResponse::class.java)
            .doOnError { it.printStackTrace() }
            .normalScheduler()
            .subscribe {
                // The code from each response is sent to the presenter, and the outcome comes back
                // in bindWeChatSuccess.
                presenter.bindWeChat(it.code)

            }

    }

    fun refreshCollectCount(count: Int) {
        // The first call creates badgeView, which attaches itself to lay_collection.
        badgeView.badgeCount = count
    }

    override fun onStop() {
        super.onStop()
        // A response posted while the fragment is stopped is not handled here.
        wxDisposable?.let {
            if (!it.isDisposed)
                it.dispose()
        }
    }

    /**
     * Lazy, so it is built on first use, which must happen while the fragment's view exists.
     */
    private val badgeView: com.raltadex.distribution.ext.BadgeView
            by lazy {
                com.raltadex.distribution.ext.BadgeView(obtainContext()).apply {
                    setBackground(15, ContextCompat.getColor(App.app, R.color.primary_red))
                    setBadgeMargin(0, 0, 22, 0)
                    targetView = view!!.findViewById<LinearLayout>(R.id.lay_collection)
                }
            }


    fun loadUserInfoSuccess(data: UserInfoModel) {
        // Stored app-wide first so the name tap handler reads the current isBindWeChat.
        App.app.updateUserInfo(data)
        view!!.findViewById<TextView>(R.id.user_name)?.let {
            it.text = if (data.isBindWeChat)
                data.nickName
            else
                App.app.getString(R.string.bind_we_chat_info)


            // Converts 10 dp to pixels with rounding: at density 3.0 this gives 30.5, truncated to
            // 30 px. Bound users get no padding and no arrow.
            it.compoundDrawablePadding = if (data.isBindWeChat) 0 else (App.app.resources.displayMetrics.density * 10 + 0.5f).toInt()

            val drawableRight = if (data.isBindWeChat) 0 else R.drawable.arrow_right_white

            it.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRight, 0)

        }


        view!!.findViewById<TextView>(R.id.user_role)?.let {
            // Type 2 and type 3 have their own labels, and any other value, including 0 or 1,
            // shows the buyer role.
            it.text = when (data.userType) {
                2 -> App.app.getString(R.string.role_twitter)
                3 -> App.app.getString(R.string.partner)
                else -> App.app.getString(R.string.role_buyers)
            }
        }

        // When headImage fails to load, iv_default is shown instead.
        GlideApp.with(obtainContext())
            .load(data.headImage)
            .error(R.drawable.iv_default)
            .into(view!!.findViewById<CircleImageView>(R.id.user_icon))

    }


    fun getMoneySuccess(data: MoneyModel) {
        val user_money = view!!.findViewById<TextView>(R.id.user_money)

        // totalAmount is in cents; whole amounts are shown without decimals
        user_money.text =
            String.format(
                App.app.getString(R.string.format_price),
                if ((BigDecimal(data.totalAmount).divide(BigDecimal(100.0))
                        .toDouble()
                        .toInt()
                        .toDouble()) ==
                    (BigDecimal(data.totalAmount).divide(BigDecimal(100.0)).toDouble())
                ) {
                    // Example: 12300 becomes 123.0, which equals its truncated int, so the text is
                    // 123.
                    BigDecimal.valueOf(
                        (BigDecimal(data.totalAmount).divide(BigDecimal(100.0)).toDouble())
                            .toInt()
                            .toLong()
                    ).toString()
                } else {
                    // Example: 12345 becomes 123.45 and keeps scale 2. 12350 becomes 123.5, which
                    // setScale(2) shows as 123.50.
                    BigDecimal(
                        (BigDecimal(data.totalAmount).divide(BigDecimal(100.0)).toDouble()).toString()
                    ).setScale(2).toString()
                }
            )
        // tv_money stays hidden until a balance has been received.
        view!!.findViewById<TextView>(R.id.tv_money).visibility = View.VISIBLE
    }

    fun bindWeChatSuccess(data: BindWeChatModel) {
        // Only a successful bind reloads the user info and so refreshes the name and arrow. The
        // popup shows either way, with isBind set before it is displayed.
        if (data.isBind)
            presenter.loadUserInfo()

        bindWeChatResultPop.isBind = data.isBind
        bindWeChatResultPop.showPopupWindow()

    }

    /**
     * One popup instance is created lazily and reused for every bind result.
     */
    private val bindWeChatResultPop: BindWeChatResultPop by lazy {
        BindWeChatResultPop(obtainContext())
    }

}
