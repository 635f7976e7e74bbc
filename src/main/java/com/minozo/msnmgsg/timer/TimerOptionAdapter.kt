/*
 * Binds one timer choice per row and labels it with its seconds plus a suffix. The item's flag
 * switches the label colour, an icon and the row background between a selected look and an
 * unselected look.
 */
package com.minozo.msnmgsg.timer

import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.weather.thunder.R
import app.service.boot.TimeOption

class TimerOptionAdapter : BaseQuickAdapter<TimeOption, BaseViewHolder>(R.layout.layout_item_timer) {
    override fun convert(holder: BaseViewHolder, item: TimeOption) {
        holder.setText(R.id.lffs_ooooyt, "${item.time}s后")
        val rl = holder.getView<RelativeLayout>(R.id.xapuaa)
        // Both branches set all three views, so a recycled row never keeps the look it showed for
        // an earlier item.
        if (item.isSelected) {
            holder.setTextColor(
                R.id.lffs_ooooyt,
                context.resources.getColor(R.color.lff_republ_number_oxplay)
            )
            holder.setImageResource(R.id.lfuyo_opooo, R.mipmap.lff_prename_select)
            rl.setBackgroundResource(R.drawable.lffoix_play_lay)
        } else {
            holder.setTextColor(
                R.id.lffs_ooooyt, context.resources.getColor(R.color.lff_ophe_numberlau_cy)
            )
            holder.setImageResource(R.id.lfuyo_opooo, R.mipmap.lff_prename_nosel)
            rl.setBackgroundResource(R.drawable.lff_timerahde_bg)
        }
    }

}
