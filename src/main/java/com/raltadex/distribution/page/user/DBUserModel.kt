/*
 * ObjectBox entity that stores a user's info string under a userId. A label defaulting to
 * STORE_USE tells records apart.
 */
package com.raltadex.distribution.page.user

import com.raltadex.distribution.ext.GsonIgnore
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
class DBUserModel {

    companion object {
        const val STORE_USE = "storage"
        const val EDIT_USE = "edit"
    }

    /**
     * This id is hidden from Gson in both directions. The value 0 lets ObjectBox assign a new id
     * on put.
     */
    @Expose(deserialize = false, serialize = false)
    @Id
    var id: Long = 0

    @GsonIgnore
    var dbLabel: String = STORE_USE

    @SerializedName("userId")
    var userId: Long = 0L

    @SerializedName("userInfo")
    var userInfo: String = ""
}
