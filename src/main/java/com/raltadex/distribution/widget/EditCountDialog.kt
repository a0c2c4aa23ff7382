/*
 * An AlertDialog that shows the count-editing layout as its content and closes when its dismiss
 * icon is tapped.
 */
package com.raltadex.distribution.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.raltadex.distribution.R

class EditCountDialog(context: Context,private var minCount:Int,private var maxCount:Int) :AlertDialog(context){
    private var rootView:View
    init {
        // Inflated without attaching to a parent, because setContentView then attaches it to the
        // dialog.
        rootView=LayoutInflater.from(context).inflate(R.layout.dialog_product_edit_count,null,false)
        setContentView(rootView)
        rootView.apply {
            findViewById<ImageView>(R.id.img_dismiss)
                .setOnClickListener{
                    // The qualified this is needed because inside apply the receiver is the view.
                    this@EditCountDialog.dismiss()
                }
            findViewById<TextView>(R.id.add).setOnClickListener {

            }
        }
    }
}
