/*
 * Persists one boolean in SpExt.updateSp under a fixed key, read back as false until first
 * written.
 */
package com.raltadex.distribution.config

import com.raltadex.distribution.ext.SpExt

object UpdateStore {
    private const val IGNORE_UPDATE="ignore_update"

    var ignoreSoftUpdate:Boolean
        set(value) {
            val editor= SpExt.updateSp.edit()
            editor.putBoolean(IGNORE_UPDATE,value)
            editor.commit()
        }
        get() = SpExt.updateSp.getBoolean(IGNORE_UPDATE,false)

}
