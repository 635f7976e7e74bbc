/*
 * Binds City rows for the manage list. Three child views are registered, so their taps reach the
 * adapter's child-click listener.
 */
package com.minozo.msnmgsg.adaerrs

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.model.City
import com.xy.weather.thunder.R

/** The city rows of the manage screen; [isEditMode] shows delete and drag controls instead of 设为默认. */
class SelectedCityAdapter : BaseQuickAdapter<City, BaseViewHolder>(R.layout.item_selected_city) {
    var isEditMode = false

    init {
        addChildClickViewIds(R.id.leengti_dxnedr, R.id.wnzm_eikjsh, R.id.pajgggt_uupxq)
    }

    override fun convert(holder: BaseViewHolder, item: City) {
        // The name is the most specific non-empty level. The region joins province and city, and
        // distinct drops a repeat. Example: province P, city P and district D show name D and
        // region P.
        val name = listOf(item.district, item.city, item.province).firstOrNull { !it.isNullOrEmpty() } ?: ""
        holder.setText(R.id.city_row_name, name)
            .setText(R.id.city_row_region, listOfNotNull(item.province, item.city).distinct().joinToString(" "))
            .setGone(R.id.city_row_location, !item.isLocation)
            .setText(R.id.pajgggt_uupxq, if (item.isDefault) "默认" else "设为默认")
            .setGone(R.id.pajgggt_uupxq, isEditMode)
            .setGone(R.id.leengti_dxnedr, !isEditMode)
            .setGone(R.id.city_row_drag, !isEditMode)
    }
}
