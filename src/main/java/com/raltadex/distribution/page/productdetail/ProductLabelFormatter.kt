/*
 * Formats a channel's name and price into the channel_price string resource, turning the price
 * from hundredths into whole units.
 */
package com.raltadex.distribution.page.productdetail

import com.raltadex.distribution.App
import com.raltadex.distribution.R
import java.math.BigDecimal

object ProductLabelFormatter : (ProductChannelModel) -> String {
    override fun invoke(it: ProductChannelModel): String {
        var price: String
        val yuanUnit = BigDecimal(it.price).divide(BigDecimal(100.0)).toDouble().toInt()
         // A whole amount drops the decimals, so 2000 gives "20". Any other amount keeps two
         // places, so 1990 gives 19.9 and then "19.90".
         if (BigDecimal(it.price).divide(BigDecimal(100.0)).toDouble()== yuanUnit.toDouble()){
            price = yuanUnit.toBigDecimal().toString()
        } else {
            price = BigDecimal(it.price).divide(BigDecimal(100.0)).toDouble().toBigDecimal().setScale(2).toString()
        }

        return String.format(App.app.getString(R.string.channel_price), it.name, price)
    }
}
