package com.app.main.album

/**
 * A category row: [id] is its sub-category (or, for a header, its category), [category] its category
 * (-1 for a header); a stored entry is such a row holding its pieces in [children]. A piece: [id] is its
 * place in the entry, [uri] its image, with the entry's [category] and [subCategoryId].
 */
class WardrobeItem(
    val id: Int,
    val name: String,
    val uri: String,
    val category: Int,
    val subCategoryId: Int = -1
) {
    var children = ArrayList<WardrobeItem>()
}
