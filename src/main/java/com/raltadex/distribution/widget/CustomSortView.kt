/*
 * A button that steps through a list of sort options on each click, showing the chosen option's
 * title and icon and passing its tag to onChangedListener. Each click runs changedEntity, which
 * picks the next entry from data using checkEntity and isChecked, then stores, renders and reports
 * it. Clicks do nothing while data is null or empty.
 */
package com.raltadex.distribution.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button

class CustomSortView : Button {
    constructor(context: Context, attributeSet: AttributeSet?):this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle:Int):super(context,attributeSet,defStyle){
        this.setOnClickListener(object : OnClickListener{
            override fun onClick(view: View?) {
                if(data!=null&& data!!.isNotEmpty())
                    changedEntity()
            }
        })
    }
    private var checkEntity:SortEntity?=null
    private var data:List<SortEntity>?=null
    private var drawGravity:DrawGravity=DrawGravity.RIGHT
    private var isChecked=false


    private fun changedEntity(){
        if((data==null||data?.isEmpty()!!)&&checkEntity==null){return}
        // indexOf gives -1 when checkEntity is null or not in the list, so the branch below yields
        // data[0]; with three entries, index 0 moves to data[1] and index 2 wraps to data[0].
        val checkedIndex=data!!.indexOf(checkEntity)
        val defaultEntity=if(this.isChecked) {
            if(data!!.size-1==checkedIndex)
                 data!![0]
            else
                 data!![checkedIndex+1]
        }else{
            data!![0]
        }
        // Once checked, later clicks advance from the current entry instead of restarting at the
        // first.
        setChecked(true)
        checkEntity = defaultEntity
        renderSort(defaultEntity)
        this.onChangedListener?.onChanged(defaultEntity.tag)
    }

    /**
     * Unchecking also drops checkEntity, so the next click starts again from data[0].
     */
    private fun setChecked(value:Boolean){
        if(!value) {
            this.checkEntity = null
        }
        this.isChecked=value
    }

    fun setData(data:List<SortEntity>, default: SortEntity){
    }
    private fun renderSort(sortEntity: SortEntity){
        this.text=sortEntity.title
        val left=drawGravity==DrawGravity.LEFT
        val top=drawGravity==DrawGravity.TOP
        val right=drawGravity==DrawGravity.RIGHT
        val bottom=drawGravity==DrawGravity.BOTTOM
        // Only the side matching drawGravity gets the icon, and 0 leaves the other three sides
        // empty.
        this.setCompoundDrawablesWithIntrinsicBounds(
                if(left) sortEntity.drawable else 0,
                if(top) sortEntity.drawable else 0,
                if(right) sortEntity.drawable else 0,
                if(bottom) sortEntity.drawable else 0
        )
    }

    interface SortEntity{
        val tag:Int
        val drawable: Int
        val title:CharSequence
    }

    var onChangedListener:OnChangedListener?=null
    interface OnChangedListener{
        fun onChanged(tag:Int)
    }
    enum class DrawGravity{
        TOP,BOTTOM,LEFT,RIGHT
    }
}
