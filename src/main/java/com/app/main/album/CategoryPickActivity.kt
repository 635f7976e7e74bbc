/*
 * Lets the user file a batch of image URIs, passed in the intent, under one wardrobe category and
 * stores them with that category's existing items. initView reads the URI list, fills a
 * three-column grid from the fixed tree built by buildCategories, and records the tapped entry in
 * currentItem. initData reads imageUris, which initView sets, to show the batch size and the first
 * image. The confirm button merges the new URIs into the stored list for currentItem, checks the
 * 50-item limit, and saves through WardrobeStore once runConfirmAction runs its block.
 */
package com.app.main.album

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.minozo.msnmgsg.base.BaseActivity
import com.xy.weather.thunder.R

import app.action.util.runClickAction
import app.action.util.runConfirmAction
import app.data.util.store.WardrobeStore
import app.location.util.RingStyleItem
import app.location.util.ToastUtils
import app.location.util.ViewClickHelper

class CategoryPickActivity : BaseActivity() {
    private var imageUris: ArrayList<String>? = null
    private var adapter: CategoryAdapter? = null
    /**
     * Placeholder selection whose category and id are -1 until the adapter reports a tap.
     */
    private var currentItem: WardrobeItem = WardrobeItem(-1, "", "", -1, -1)

    override fun getLayoutId(): Int = R.layout.activity_category_pick

    override fun initView(savedInstanceState: Bundle?) {
        val rootView: RelativeLayout = findViewById(R.id.hnnxvy_hnjhcl)
        RingStyleItem.bind(this, rootView)

        // Stays null when the intent lacks the extra, so later code checks for null before using
        // it.
        imageUris = intent?.getStringArrayListExtra("imageUriList")

        findViewById<RecyclerView>(R.id.nomvgn).layoutManager = GridLayoutManager(this, 3)

        adapter = CategoryAdapter(buildCategories())
        adapter?.setOnItemClickListener { _, wardrobe, select ->
            runClickAction(this@CategoryPickActivity) {}
            currentItem = wardrobe
            // The confirm button is enabled only while the adapter reports the tapped entry as
            // selected.
            findViewById<TextView>(R.id.nwzzv).setEnabled(select)
        }

        findViewById<RecyclerView>(R.id.nomvgn).adapter = adapter
        ViewClickHelper.setClickListener(findViewById<ImageView>(R.id.tiwszu_greg), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                finish()
            }
        })
        ViewClickHelper.setClickListener(findViewById<ImageView>(R.id.zlvrih), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                runClickAction(this@CategoryPickActivity) { finish() }
            }
        })
        ViewClickHelper.setClickListener(findViewById<TextView>(R.id.nwzzv), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                // Looks for a stored entry whose category and id both match the selection and
                // takes its children as the list to append to. With no match, the list stays
                // empty.
                val slist = WardrobeStore.getWardrobeList()

                var wardrobeList: ArrayList<WardrobeItem> = ArrayList<WardrobeItem>()

                if (slist.size > 0) {
                    for (oldWardrobe in slist) {
                        if (oldWardrobe.category == currentItem.category && oldWardrobe.id == currentItem.id) {
                            wardrobeList = oldWardrobe.children
                        }
                    }
                }

                // Each category holds at most 50 items
                if (wardrobeList.size >= 50) {
                    ToastUtils.show("每个分类最多可添加50件衣服")
                    return
                }

                if (imageUris != null && imageUris!!.size > 0) {
                    for (uri in imageUris!!) {
                        // Each new item's first argument is the list size at insertion, so
                        // numbering continues from the stored items. For example, 48 stored items
                        // plus 3 URIs get 48, 49 and 50.
                        wardrobeList.add(WardrobeItem(wardrobeList.size, "", uri!!, currentItem.category, currentItem.id))
                    }
                }

                // This catches batches that start under the limit but end over it. In the 48 + 3
                // case the size reaches 51, so nothing is saved.
                if (wardrobeList.size > 50) {
                    ToastUtils.show("每个分类最多可添加50件衣服")
                    return
                }

                // Nothing is written until the confirm action runs the block, which replaces the
                // selection's children with the merged list before saving.
                runConfirmAction(this@CategoryPickActivity) {
                    currentItem.children = wardrobeList
                    WardrobeStore.saveWardrobe(currentItem)
                    finish()
                }
            }
        })
    }

    override fun initData() {
        // Shows how many images came in and loads the first one centre-cropped, using the
        // placeholder while loading and on failure.
        if (imageUris != null && !imageUris!!.isEmpty()) {
            findViewById<TextView>(R.id.vtmxt_qdkoc).setText(imageUris!!.size.toString())
            val options = RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.wardrobe_placeholder)
                .error(R.mipmap.wardrobe_placeholder)
            Glide.with(this).load(imageUris!![0]).apply(options).into(findViewById<ImageView>(R.id.rcqvct))
        }
    }

    /**
     * Returns one flat list of six groups, each group row followed by its children. Group rows
     * have -1 as the fourth argument. Each child's fourth argument is its group's first argument,
     * for example 1 for every row under the second group, and children's first arguments restart
     * at 0 in each group.
     */
    fun buildCategories(): List<WardrobeItem> {
        val list: MutableList<WardrobeItem> = ArrayList<WardrobeItem>()
        list.add(WardrobeItem(0, "上装", "", -1))
        list.add(WardrobeItem(0, "短袖", "", 0))
        list.add(WardrobeItem(1, "长袖", "", 0))
        list.add(WardrobeItem(2, "卫衣", "", 0))
        list.add(WardrobeItem(3, "毛衣", "", 0))
        list.add(WardrobeItem(4, "秋衣", "", 0))
        list.add(WardrobeItem(5, "其他", "", 0))

        list.add(WardrobeItem(1, "下装", "", -1))
        list.add(WardrobeItem(0, "短下装", "", 1))
        list.add(WardrobeItem(1, "长裤", "", 1))
        list.add(WardrobeItem(2, "长裙", "", 1))
        list.add(WardrobeItem(3, "棉裤", "", 1))
        list.add(WardrobeItem(4, "其他", "", 1))

        list.add(WardrobeItem(2, "套装", "", -1))
        list.add(WardrobeItem(0, "夏装套装", "", 2))
        list.add(WardrobeItem(1, "长袖连衣裙", "", 2))
        list.add(WardrobeItem(2, "秋装套装", "", 2))
        list.add(WardrobeItem(3, "冬装套装", "", 2))

        list.add(WardrobeItem(3, "外套", "", -1))
        list.add(WardrobeItem(0, "薄外套", "", 3))
        list.add(WardrobeItem(1, "厚外套", "", 3))
        list.add(WardrobeItem(2, "羽绒服", "", 3))

        list.add(WardrobeItem(4, "配饰", "", -1))
        list.add(WardrobeItem(0, "包包", "", 4))
        list.add(WardrobeItem(1, "围巾", "", 4))
        list.add(WardrobeItem(2, "毛呢帽", "", 4))
        list.add(WardrobeItem(3, "鸭舌帽", "", 4))
        list.add(WardrobeItem(4, "其他", "", 4))

        list.add(WardrobeItem(5, "鞋子", "", -1))
        list.add(WardrobeItem(0, "帆布鞋", "", 5))
        list.add(WardrobeItem(1, "马丁靴", "", 5))
        list.add(WardrobeItem(2, "凉拖鞋", "", 5))
        list.add(WardrobeItem(3, "运动鞋", "", 5))
        list.add(WardrobeItem(4, "其他", "", 5))
        return list
    }
}
