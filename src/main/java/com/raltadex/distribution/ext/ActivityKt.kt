/*
 * Navigation helpers for activities, plus a guard that runs an action only when the user is logged
 * in and otherwise opens the login screen.
 */
package com.raltadex.distribution.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.raltadex.distribution.base.BaseActivity
import com.raltadex.distribution.base.BaseFragment
import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.page.login.LoginActivity

inline fun <reified C : Activity> Activity.gotoActivity(bundle: Bundle? = null) {
    startActivity(Intent(this, C::class.java).apply { bundle?.let { this.putExtras(it) } })
}


/**
 * Finishes the caller after starting, removing it from the back stack.
 */
inline fun <reified C : Activity> Activity.gotoActivityAndFinish(bundle: Bundle? = null) {
    startActivity(Intent(this, C::class.java).apply { bundle?.let { this.putExtras(it) } })
    finish()
}


fun Context.isLogin(block: () -> Unit) {
    // Other Context types do nothing: no block, no login screen.
    if (this is BaseActivity || this is BaseFragment) {
        if (!AuthStore.isLogin()) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            block()
        }
    }
}
