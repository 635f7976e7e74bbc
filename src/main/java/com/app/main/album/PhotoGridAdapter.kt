package com.app.main.album

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.weather.thunder.R

/**
 * The device images with their select marks, shown from [items] itself (the caller refills that list and
 * notifies), behind the camera cell, which is kept as the list's first item.
 */
class PhotoGridAdapter(private val ctx: Context, items: MutableList<PhotoItem>) :
    BaseMultiItemQuickAdapter<PhotoItem, BaseViewHolder>(items) {

    init {
        addItemType(0, R.layout.wardrobe_camera_cell)
        addItemType(1, R.layout.wardrobe_photo_cell)
        addChildClickViewIds(R.id.oaohptl, R.id.gfxslqpv_zfgn)
        keepCamera()
    }

    private fun keepCamera() {
        if (data.firstOrNull()?.type != 0) data.add(0, PhotoItem("", 0))
    }

    override fun getDefItemCount(): Int {
        keepCamera()
        return data.size
    }

    override fun convert(holder: BaseViewHolder, item: PhotoItem) {
        if (item.type != 1) return
        Glide.with(ctx).load(item.path).centerCrop().into(holder.getView<ImageView>(R.id.wardrobe_photo))
        holder.getView<View>(R.id.wardrobe_check).isSelected = item.isSelected
    }
}
