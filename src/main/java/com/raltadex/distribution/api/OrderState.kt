/*
 * Maps order states to the integer codes the server uses and back, and to string resources for
 * display. serialize and deserialize round-trip each state through the codes -1 to 4. Any other
 * code falls back to CANCEL, which getDefault also returns.
 */
package com.raltadex.distribution.api

import com.raltadex.distribution.R
import com.raltadex.distribution.ext.EnumIntConvert

enum class OrderState : EnumIntConvert<OrderState> {
    ALL, WAIT_PAY, WAIT_SHIPMENT, SHIPPED, COMPLETE, CANCEL;

    override fun serialize(): Int {
        return when (this) {
            ALL -> ALL_INT
            WAIT_PAY -> WAIT_PAY_INT
            WAIT_SHIPMENT -> WAIT_SHIPMENT_INT
            SHIPPED -> SHIPPED_INT
            COMPLETE -> COMPLETE_INT
            else -> CANCEL_INT
        }
    }

    /**
     * For example, 2 gives SHIPPED, while 7 or null falls through to CANCEL.
     */
    override fun deserialize(label: Int?): OrderState {
        return when (label) {
            ALL_INT -> ALL
            WAIT_PAY_INT -> WAIT_PAY
            WAIT_SHIPMENT_INT -> WAIT_SHIPMENT
            SHIPPED_INT -> SHIPPED
            COMPLETE_INT -> COMPLETE
            else -> CANCEL
        }
    }

    /**
     * Returns a string resource id rather than text, so it must be resolved through a Context
     * before display.
     */
    val displayName: Int get() {
        return when (this) {
            ALL -> R.string.order_all
            WAIT_PAY -> R.string.order_wait_pay
            WAIT_SHIPMENT -> R.string.order_wait_send
            SHIPPED -> R.string.order_wait_get
            COMPLETE -> R.string.order_success
            CANCEL -> R.string.order_cancel
        }
    }

    override fun getDefault(): OrderState {
        return CANCEL
    }

    companion object {
        /**
         * ALL is -1, below the codes 0 to 4 of the concrete states.
         */
        private const val ALL_INT = -1
        private const val WAIT_PAY_INT = 0
        private const val WAIT_SHIPMENT_INT = 1
        private const val SHIPPED_INT = 2
        private const val COMPLETE_INT = 3
        private const val CANCEL_INT = 4
    }
}
