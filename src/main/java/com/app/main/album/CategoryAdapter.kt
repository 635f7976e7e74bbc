/*
 * Renders headers and selectable rows from one flat list, and a header spans the full grid width
 * and ignores taps. selected holds one adapter position or -1. A tap toggles it, rebinds every row
 * so the old highlight clears, and then reports the new state.
 */
package com.app.main.album

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xy.weather.thunder.R

/** The category grid: headers (category -1) span the row; one sub-category at a time is selected. */
class CategoryAdapter(private val items: List<WardrobeItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var selected = -1
    private var listener: ((Int, WardrobeItem, Boolean) -> Unit)? = null

    /** Called with the tapped row and whether it is now selected (a second tap deselects it). */
    fun setOnItemClickListener(listener: (Int, WardrobeItem, Boolean) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount() = items.size

    /**
     * 0 is a header, 1 a selectable row.
     */
    override fun getItemViewType(position: Int) = if (items[position].category == -1) 0 else 1

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The span rule applies only when a GridLayoutManager is already set on the RecyclerView;
        // any other manager is left as it is.
        val manager = recyclerView.layoutManager as? GridLayoutManager ?: return
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) = if (getItemViewType(position) == 0) manager.spanCount else 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 0) R.layout.wardrobe_header else R.layout.wardrobe_row
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.wardrobe_name).text = item.name
        holder.itemView.isSelected = position == selected
        holder.itemView.setOnClickListener(if (item.category == -1) null else View.OnClickListener {
            // Read at tap time rather than captured at bind, since the bound position may be stale
            // after changes.
            val at = holder.bindingAdapterPosition
            // With 3 selected, tapping 3 gives -1 and reports false; tapping 5 then gives 5 and
            // reports true.
            selected = if (selected == at) -1 else at
            notifyDataSetChanged()
            listener?.invoke(at, items[at], selected == at)
        })
    }
}
