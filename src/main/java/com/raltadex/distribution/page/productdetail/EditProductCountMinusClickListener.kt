package com.raltadex.distribution.page.productdetail

import android.view.View
import android.widget.EditText
import com.raltadex.distribution.R

class EditProductCountMinusClickListener(private val dialogView: View): View.OnClickListener {
    override fun onClick(v: View) {
        val etNum = dialogView.findViewById(R.id.et_number) as EditText
        val etNumStr = etNum.text.toString()
        // Empty input is left as is; otherwise the number drops by one, not below 1.
        if (etNumStr.isNotEmpty()) {
            var etNumValue = etNumStr.toInt()
            etNumValue = maxOf(etNumValue - 1, 1)
            etNum.setText(etNumValue.toString())
        }
    }
}
