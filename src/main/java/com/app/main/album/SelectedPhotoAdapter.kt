/*
 * Shows each selected path as a center-cropped image. A tap on its remove mark reports only the
 * position, and the adapter itself removes nothing.
 */
package com.app.main.album

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.weather.thunder.R

/** The strip of selected image paths, each with a delete mark. */
class SelectedPhotoAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.wardrobe_strip_cell) {
    interface OnDeleteListener {
        fun delete(position: Int)
    }

    init {
        // Registers the remove mark so the child-click listener receives its taps.
        addChildClickViewIds(R.id.wardrobe_remove)
    }

    fun setOnDeleteListener(listener: OnDeleteListener) =
        setOnItemChildClickListener { _, _, position -> listener.delete(position) }

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).centerCrop().into(holder.getView<ImageView>(R.id.wardrobe_photo))
    }
}
