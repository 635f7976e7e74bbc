package com.app.main.album

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A grid cell of the photo picker: [type] 1 is a device image at [path], 0 the camera cell. */
class PhotoItem(val path: String, val type: Int) : MultiItemEntity {
    var isSelected = false
    override val itemType: Int get() = type
}
