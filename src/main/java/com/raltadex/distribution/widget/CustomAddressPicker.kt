package com.raltadex.distribution.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.raltadex.distribution.R
import com.raltadex.distribution.page.set.AreaModel
import kotlinx.android.synthetic.main.custom_address_picker.view.*

class CustomAddressPicker :LinearLayout{
    constructor(context: Context?):this(context,null)
    constructor(context: Context?, attrs: AttributeSet?):this(context,attrs,0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        // Inflates into this view first; the synthetic ap_ wheels only resolve after this, so the
        // listeners must be attached afterwards.
        View.inflate(context, R.layout.custom_address_picker,this)
        ap_province.setOnWheelChangeListener(object : CustomWheelView.OnWheelChangeListener<AreaModel>{
            override fun onWheelSelected(item: AreaModel, position: Int) {
                addressSelectListener?.onCheckProvince(item)
                ap_city.isCyclic
            }
        })
        ap_city.setOnWheelChangeListener(object : CustomWheelView.OnWheelChangeListener<AreaModel>{
            override fun onWheelSelected(item: AreaModel, position: Int) {
                // The province is read from the province wheel's current position. This requires a
                // non-empty province list, or the `!!` below throws.
                var province =if(ap_province.dataList.isNullOrEmpty()) null else ap_province.dataList[ap_province.currentPosition]
                addressSelectListener?.onCheckCity(province!!,item)
            }
        })
        ap_area.setOnWheelChangeListener(object : CustomWheelView.OnWheelChangeListener<AreaModel>{
            override fun onWheelSelected(item: AreaModel, position: Int) {
                // Province and city both come from their wheels' current positions, so both lists
                // must be non-empty before an area can be picked.
                val province =if(ap_province.dataList.isNullOrEmpty()) null else ap_province.dataList[ap_province.currentPosition]
                val city =if(ap_city.dataList.isNullOrEmpty()) null else ap_city.dataList[ap_city.currentPosition]
                addressSelectListener?.onCheckArea(province!!,city!!,item)
            }
        })
    }
    // While this is null, wheel selections are still made but not reported.
    var addressSelectListener:AddressSelectListener?=null

    interface AddressSelectListener{
        fun onAddressSelected(province: AreaModel?, city: AreaModel?, area: AreaModel?)
        fun onCheckProvince(province: AreaModel)
        fun onCheckCity(province: AreaModel, city: AreaModel)
        fun onCheckArea(province: AreaModel, city: AreaModel, area: AreaModel)
    }
    var province:List<AreaModel> = emptyList()
        set(value) {
            ap_province.dataList=value
            field=value
        }
    var city:List<AreaModel> = emptyList()
        set(value) {
            // A new city list resets its wheel to the first entry. Otherwise an index from a
            // longer old list could point past the new one.
            ap_city.dataList=value
            ap_city.currentPosition=0
            field=value
        }
    var area:List<AreaModel> = emptyList()
        set(value) {
            // Same reset as city. The province setter keeps the wheel's position.
            ap_area.dataList=value
            ap_area.currentPosition=0
            field=value
        }
}
