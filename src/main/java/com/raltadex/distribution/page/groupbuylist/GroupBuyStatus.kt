/*
 * Maps group-buy statuses to and from the integer codes 1 to 5, to display string resources and to
 * ProductState. serialize and deserialize are inverses over the five codes. deserialize and
 * getDefault both fall back to PREPARE, so an unrecognised code is shown and treated as not
 * started.
 */
package com.raltadex.distribution.page.groupbuylist

import androidx.annotation.StringRes
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.EnumIntConvert
import com.raltadex.distribution.page.groupbuydetail.ProductState

/**
 * @Description 拼团状态
 */
enum class GroupBuyStatus : EnumIntConvert<GroupBuyStatus> {
    /**
     * 进行中
     */
    UNDERWAY,

    /**
     * 进行中 已达成
     */
    UNDERWAY_SUCCESS,

    /**
     * 拼团成功  已结束
     */
    END_SUCCESS,

    /**
     * 拼团失败 已结束
     */
    FAILED,

    /**
     * 未开始
     */
    PREPARE;

    override fun serialize(): Int = when (this) {
        UNDERWAY -> UNDERWAY_INT
        UNDERWAY_SUCCESS -> UNDERWAY_SUCCESS_INT
        END_SUCCESS -> END_SUCCESS_INT
        FAILED -> FAILED_INT
        PREPARE -> PREPARE_INT
    }

    /**
     * Any other value, including null, 0 or 6, yields PREPARE, the same result as code 5, so an
     * unknown code never throws.
     */
    override fun deserialize(label: Int?) = when (label) {
        UNDERWAY_INT -> UNDERWAY
        UNDERWAY_SUCCESS_INT -> UNDERWAY_SUCCESS
        END_SUCCESS_INT -> END_SUCCESS
        FAILED_INT -> FAILED
        else -> PREPARE
    }

    /**
     * Returns the status text resource; the else branch is reached only by PREPARE.
     */
    @StringRes
    fun displayStrRes(): Int {
        return when (this) {
            UNDERWAY -> R.string.group_buy_status_underway
            UNDERWAY_SUCCESS -> R.string.group_buy_status_underway_success
            END_SUCCESS -> R.string.group_buy_status_end_success
            FAILED -> R.string.group_buy_status_failed
            else -> R.string.group_buy_status_prepare
        }
    }

    /**
     * 是否处于进行中
     */
    fun isUnderway() = (this == UNDERWAY || this == UNDERWAY_SUCCESS)

    override fun getDefault() = PREPARE

    /**
     * Collapses five statuses into three product states: both underway variants map to SALE, and
     * both finished variants map to END.
     */
    fun toProductState(): ProductState {
        return when (this) {
            UNDERWAY, UNDERWAY_SUCCESS -> ProductState.SALE
            PREPARE -> ProductState.PREPARE
            FAILED, END_SUCCESS -> ProductState.END
        }
    }

    /**
     * Each code must stay distinct, or deserialize would map two statuses to whichever when branch
     * comes first.
     */
    companion object {
        private const val UNDERWAY_INT = 1
        private const val UNDERWAY_SUCCESS_INT = 2
        private const val END_SUCCESS_INT = 3
        private const val FAILED_INT = 4
        private const val PREPARE_INT = 5
    }
}
