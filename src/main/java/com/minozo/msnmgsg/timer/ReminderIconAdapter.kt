/*
 * Binds one reminder row. The item's image resource goes into the row's image view, and a second
 * view is shown only while the item is marked selected.
 */
package com.minozo.msnmgsg.timer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.weather.thunder.R
import app.service.boot.ReminderItem

class ReminderIconAdapter : BaseQuickAdapter<ReminderItem, BaseViewHolder>(R.layout.layout_item_reminder) {
    override fun convert(holder: BaseViewHolder, item: ReminderItem) {
        holder.setImageResource(R.id.lfiyx_oluasxy, item.imageRes)
        if (item.isSelected) {
            holder.setVisible(R.id.lfs_yrl_yan, true)
        } else {
            holder.setVisible(R.id.lfs_yrl_yan, false)
        }

    }

}
