/*
 * Shows a bottom popup with three linked wheels for province, city and area, and remembers the
 * entry chosen on each. Picking a wheel item or rendering a list reports that entry's type and id
 * to the listener, and renderData fills whichever wheel matches the list's level. If the listener
 * answers each report by rendering the next level, the three wheels fill in a cascade. Confirm
 * passes all three choices to the listener only when each level has one.
 */
package com.raltadex.distribution.page.addaddress

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.page.set.AddressType
import com.raltadex.distribution.page.set.AreaModel
import razerdp.basepopup.BasePopupWindow

class AddressPop(context: Context) : BasePopupWindow(context) {

    /**
     * The chosen entry per level. Null means nothing is chosen there yet, or a higher level
     * changed and cleared it.
     */
    private var selectProvinceModel: AreaModel? = null
    private var selectCityModel: AreaModel? = null
    private var selectAreaModel: AreaModel? = null

    /**
     * Kept so item listeners can turn a wheel index into its model. While null, scrolling that
     * wheel stores nothing.
     */
    private var provinceAdapter: ArrayWheelAdapter<AreaModel>? = null
    private var cityAdapter: ArrayWheelAdapter<AreaModel>? = null
    private var areaAdapter: ArrayWheelAdapter<AreaModel>? = null

    /**
     * Set in onCreateContentView. renderData must not run before it.
     */
    private lateinit var view: View

    var addressSelectListener: AddressSelectListener? = null

    override fun onCreateContentView(): View {
        view = createPopupById(R.layout.address_picker_pop)

        view.findViewById<Button>(R.id.btn_cancel).setOnClickListener { dismiss() }

        view.findViewById<Button>(R.id.btn_confirm).setOnClickListener {

            // Lower levels not loaded yet: request them again instead of confirming
            if (selectCityModel == null) {
                CommonUtils.showToast(App.app, "重新获取数据中...")
                // Sends the province again so the city list can be fetched, rather than confirming
                // a partial address.
                addressSelectListener?.onSelected(selectProvinceModel!!.dataType, selectProvinceModel!!.dataId)
                return@setOnClickListener
            }
            if (selectAreaModel == null) {
                CommonUtils.showToast(App.app, "重新获取数据中...")
                addressSelectListener?.onSelected(selectCityModel!!.dataType, selectCityModel!!.dataId)
                return@setOnClickListener
            }

            addressSelectListener?.confirmAddress(
                selectProvinceModel!!, selectCityModel!!,
                selectAreaModel!!
            )
            dismiss()
        }


        val wvProvince = view.findViewById<WheelView>(R.id.wv_province)
        val wvCity = view.findViewById<WheelView>(R.id.wv_city)
        val wvArea = view.findViewById<WheelView>(R.id.wv_area)

        wvProvince.setCyclic(false)
        wvProvince.setTextSize(15f)
        wvProvince.setOnItemSelectedListener { index ->
            provinceAdapter?.let { adapter ->
                selectProvinceModel = adapter.getItem(index) as AreaModel
                addressSelectListener?.onSelected(selectProvinceModel!!.dataType, selectProvinceModel!!.dataId)
            }

            // Choosing a province clears the city and area picks, so confirm cannot pair stale
            // ones with the new province.
            selectCityModel = null
            selectAreaModel = null
        }
        wvCity.setCyclic(false)
        wvCity.setTextSize(15f)
        wvCity.setOnItemSelectedListener { index ->
            cityAdapter?.let { adapter ->
                selectCityModel = adapter.getItem(index) as AreaModel
                addressSelectListener?.onSelected(selectCityModel!!.dataType, selectCityModel!!.dataId)
            }

            // Only the area depends on the city, so the province pick is kept.
            selectAreaModel = null
        }
        wvArea.setCyclic(false)
        wvArea.setTextSize(15f)
        wvArea.setOnItemSelectedListener { index ->
            areaAdapter?.let { adapter ->
                selectAreaModel = adapter.getItem(index) as AreaModel
                addressSelectListener?.onSelected(selectAreaModel!!.dataType, selectAreaModel!!.dataId)
            }
        }

        popupGravity = Gravity.BOTTOM
        return view
    }

    fun renderData(datas: List<AreaModel>) {
        // An empty list changes no wheel or selection and sends no report.
        if (datas.isEmpty()) return

        // The first item's type decides which wheel gets the list, so every list must hold one
        // level only. Its first item becomes the default pick.
        val data = datas[0]
        when (data.dataType) {
            AddressType.PROVINCE -> {
                view.findViewById<WheelView>(R.id.wv_province).apply {
                    provinceAdapter = ArrayWheelAdapter(datas)
                    adapter = provinceAdapter

                    // The wheel shows the first entry, which matches the selection stored just
                    // below.
                    currentItem = 0
                }

                selectProvinceModel = data
            }
            AddressType.CITY -> {
                view.findViewById<WheelView>(R.id.wv_city).apply {
                    cityAdapter = ArrayWheelAdapter(datas)
                    adapter = cityAdapter

                    currentItem = 0
                    requestLayout()
                }

                selectCityModel = data
            }
            AddressType.AREA -> {
                view.findViewById<WheelView>(R.id.wv_area).apply {
                    areaAdapter = ArrayWheelAdapter(datas)
                    adapter = areaAdapter

                    currentItem = 0
                    requestLayout()
                }

                selectAreaModel = data
            }
            else -> {
            }
        }

        // Reports the default pick so the next level can load without scrolling. For example,
        // rendering provinces reports the first province's type and id.
        addressSelectListener?.onSelected(data.dataType, data.dataId)
    }

    interface AddressSelectListener {

        /**
         * Called with an entry's level and id whenever one is picked or rendered by default.
         */
        fun onSelected(type: AddressType, id: Long)

        fun confirmAddress(province: AreaModel, city: AreaModel, area: AreaModel)

    }
}
