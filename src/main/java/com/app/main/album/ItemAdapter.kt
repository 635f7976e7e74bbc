/*
 * Shows each stored piece's image from its uri, center-cropped, with a placeholder while it loads;
 * taps reach the caller as position and item.
 */
package com.app.main.album

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.weather.thunder.R

/** The grid of stored pieces, each shown by its image. */
class ItemAdapter : BaseQuickAdapter<WardrobeItem, BaseViewHolder>(R.layout.wardrobe_item_cell) {
    /**
     * Wraps the library's item click, looking the item up in data by the tapped position.
     */
    fun setOnItemClick(listener: (Int, WardrobeItem) -> Unit) =
        setOnItemClickListener { _, _, position -> listener(position, data[position]) }

    override fun convert(holder: BaseViewHolder, item: WardrobeItem) {
        Glide.with(context).load(item.uri).placeholder(R.mipmap.wardrobe_placeholder).centerCrop()
            .into(holder.getView<ImageView>(R.id.wardrobe_photo))
    }
}
