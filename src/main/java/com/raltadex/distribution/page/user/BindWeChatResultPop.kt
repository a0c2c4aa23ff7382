/*
 * Popup that reports the result of a WeChat binding attempt. onCreateContentView inflates the
 * layout, wires the button to dismiss, and caches the view. The isBind setter then uses that
 * cached view to rewrite the title and description.
 */
package com.raltadex.distribution.page.user

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import razerdp.basepopup.BasePopupWindow

class BindWeChatResultPop(context: Context) : BasePopupWindow(context) {

    lateinit var view: View

    override fun onCreateContentView(): View {
        view = createPopupById(R.layout.dialog_bind_we_chat_result)
        view.findViewById<Button>(R.id.btn_i_know).setOnClickListener {
            dismiss()
        }
        return view
    }

    /**
     * Set this only after view has been assigned, because the setter reads the lateinit view. True
     * picks the success strings and false picks the failure strings.
     */
    var isBind: Boolean = false
        set(value) {
            view.findViewById<TextView>(R.id.tv_title)!!.text =
                if (value) App.app.getString(R.string.we_chat_bind_success_title)
                else App.app.getString(R.string.we_chat_bind_failed)
            view.findViewById<TextView>(R.id.tv_desc)!!.text =
                if (value) App.app.getString(R.string.we_chat_bind_success_desc)
                else App.app.getString(R.string.we_chat_bind_failed_desc)
            field = value
        }
}
