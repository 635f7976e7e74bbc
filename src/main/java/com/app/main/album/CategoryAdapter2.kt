package com.app.main.album

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.weather.thunder.R

/** The wardrobe tab's sub-category list; the first row starts selected. */
class CategoryAdapter2 : BaseQuickAdapter<WardrobeItem, BaseViewHolder>(R.layout.wardrobe_row) {
    private var selected = 0
    private var onItemClick: ((Int, WardrobeItem) -> Unit)? = null

    /** Called after [selectItem] with the selected row. */
    fun setOnItemClick(listener: (Int, WardrobeItem) -> Unit) {
        onItemClick = listener
    }

    /** A new list starts with its first row (全部) selected. */
    override fun setList(list: Collection<WardrobeItem>?) {
        selected = 0
        super.setList(list)
    }

    fun selectItem(position: Int) {
        selected = position
        notifyDataSetChanged()
        onItemClick?.invoke(position, data[position])
    }

    override fun convert(holder: BaseViewHolder, item: WardrobeItem) {
        holder.setText(R.id.wardrobe_name, item.name)
        holder.itemView.isSelected = data.indexOf(item) == selected
    }
}
