/*
 * Shows a wardrobe screen with six category tabs, a vertical list of sub-categories and a
 * two-column grid of saved items read from WardrobeStore. Tapping a tab rebuilds the sub-category
 * list, shows one of six indicator images and refills the grid; choosing a sub-category narrows
 * the grid to one stored entry's children. The shared state is category, subIndex and allItems:
 * buildCategoryItems and onItemClicked set the first two, onResume and the delete path reload
 * allItems, and updateItemList reads all three to rebuild the grid. Tapping a grid item offers
 * deletion through a confirm dialog, and the image button opens a dialog that leads to photo
 * picking or the camera screen.
 */
package com.app.main.album

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.minozo.msnmgsg.base.BaseFragment
import com.xy.weather.thunder.R
import app.common.util.showBanner
import common.ui.ext.checkPermissionResult
import common.ui.ext.getCameraPermissions
import common.ui.ext.getPermissionRequestCode
import common.ui.ext.getStoragePermissions
import common.ui.ext.proceedWith
import common.ui.ext.withPermissions
import app.location.util.ViewClickHelper
import app.location.util.RingStyleItem
import app.location.util.PrefsUtil
import app.wardrobe.ui.dialog.AvatarDialog
import app.wardrobe.ui.dialog.ConfirmDialog
import app.data.util.store.WardrobeStore

/**
 * Most actions are wrapped in proceedWith(requireActivity()), so they run only through that
 * helper's block; the grid is always rebuilt through updateItemList rather than updated in place.
 */
class WardrobeFragment : BaseFragment() {

    /**
     * Adapter for the vertical sub-category list; it is created in initView, so every use goes
     * through a safe call.
     */
    private var adapter: CategoryAdapter2? = null
    private var avatarDialog: AvatarDialog? = null
    /**
     * Category of the current tab, from 0 to 5. It starts at 0 to match the list that initData
     * loads, and only buildCategoryItems changes it.
     */
    private var category = 0
    /**
     * A single grid adapter that is kept for the fragment's life and handed to each new
     * RecyclerView that updateItemList builds.
     */
    private var subAdapter: ItemAdapter? = null
    /**
     * Created on the first delete request and reused after that, with a new listener set on each
     * request.
     */
    private var confirmDialog: ConfirmDialog? = null
    /**
     * The same list instance is cleared and refilled by every buildCategoryItems call and passed
     * to the category adapter, so items[position] in onItemClicked reads the row that was tapped.
     */
    private var items = mutableListOf<WardrobeItem>()
    /**
     * Id of the selected sub-category, or -1 to show every child in the category; for example,
     * position 2 in category 2's list sets it to 1.
     */
    private var subIndex = -1
    /**
     * Entries loaded from WardrobeStore. Each has a category, an id and a list of children,
     * and the grid is built from those children.
     */
    private var allItems = arrayListOf<WardrobeItem>()


    override fun getLayoutId(): Int {
        return R.layout.fragment_wardrobe
    }

    /**
     * Only the permission request code is handled here; any other request code just passes to the
     * base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When that request's permission check succeeds, the photo picker opens.
        if (requestCode == getPermissionRequestCode()){
            checkPermissionResult {
                openItemList()
            }
        }
    }

    /**
     * Order matters here: allItems must be reloaded before updateItemList runs, or the grid would
     * show stale data after returning from the picker or camera screens.
     */
    override fun onResume() {
        super.onResume()
        // initView sets this flag to true, so the banner is shown on the first resume after each
        // view creation and not on later resumes.
        if (PrefsUtil.getBoolean("isFirst3")){
            PrefsUtil.putBoolean("isFirst3",false)
            showBanner(requireActivity(), requireView().findViewById<FrameLayout>(R.id.lffptyx_xoypo))
        }
        // onResume runs on the main thread, and runOnUiThread runs the action at once on that
        // thread, so the reload is done before the next line.
        requireActivity().runOnUiThread{
               allItems = WardrobeStore.getWardrobeList()
        }
        // Uses the current category and subIndex, so returning to the screen keeps the selected
        // tab and sub-category.
        updateItemList()
    }

    /**
     * Builds the dialog once and sets a new listener each time it is shown; gallery asks for
     * storage permissions with code 0, and camera asks for camera permissions with code 1.
     */
    @SuppressLint("CheckResult")
    private fun showAvatarDialog() {
        if (avatarDialog == null) {
            avatarDialog = AvatarDialog(requireActivity())
        }
        avatarDialog!!.setListener(object : AvatarDialog.Listener {
            override fun onGallery() {
                // If this permission step comes back through onActivityResult, it is handled there
                // with the same follow-up action, openItemList.
                requireActivity().withPermissions(getStoragePermissions(), 0) {
                        openItemList()
                }
            }

            override fun onCamera() {
                requireActivity().withPermissions(getCameraPermissions(),1){
                   takePhoto()
                }
            }
        })
        avatarDialog!!.show()
    }

    /**
     * Sets up the sub-category list, the six tab listeners, the image button and the three
     * item-click paths; the adapters exist only after this runs.
     */
    override fun initView() {
        // Arms the one-time banner that onResume shows.
        PrefsUtil.putBoolean("isFirst3",true)
        RingStyleItem.bind(
            requireActivity(),
            requireView().findViewById<RelativeLayout>(R.id.iezxtyy_djixhzs)
        )

        val manager = LinearLayoutManager(requireActivity())
        manager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.qfkc_kilk).layoutManager = manager
        // The item animator is turned off, so selection and list changes redraw right away without
        // animation.
        requireView().findViewById<RecyclerView>(R.id.qfkc_kilk).itemAnimator = null
        adapter = CategoryAdapter2()
        requireView().findViewById<RecyclerView>(R.id.qfkc_kilk).adapter = adapter
        // The grid adapter is only created here; updateItemList attaches it to a RecyclerView each
        // time the grid is built.
        subAdapter = ItemAdapter()

        // The six tab listeners differ only in the category number, 0 to 5, and which indicator
        // image they show; buildCategoryItems resets subIndex, so a tab change always shows every
        // item in the new category.
        ViewClickHelper.setClickListener(requireView().findViewById<FrameLayout>(R.id.inswee_jjwens), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                proceedWith(requireActivity()){
                    adapter?.setList(buildCategoryItems(0))
                    requireView().findViewById<ImageView>(R.id.lbts).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.qflmxzd).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.oefmbzb_uenw).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.rcyl).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.gkglk).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.bwkf_pwop).visibility = View.GONE
                    updateItemList()
                }
            }
        })

        ViewClickHelper.setClickListener(requireView().findViewById<FrameLayout>(R.id.gyrfsz), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                proceedWith(requireActivity()){
                    adapter?.setList(buildCategoryItems(1))
                    requireView().findViewById<ImageView>(R.id.lbts).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.qflmxzd).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.oefmbzb_uenw).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.rcyl).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.gkglk).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.bwkf_pwop).visibility = View.GONE
                    updateItemList()
                }
            }
        })


        ViewClickHelper.setClickListener(requireView().findViewById<FrameLayout>(R.id.moyizq), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                proceedWith(requireActivity()){
                    adapter?.setList(buildCategoryItems(2))
                    requireView().findViewById<ImageView>(R.id.lbts).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.qflmxzd).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.oefmbzb_uenw).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.rcyl).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.gkglk).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.bwkf_pwop).visibility = View.GONE
                    updateItemList()
                }
            }
        })

        ViewClickHelper.setClickListener(requireView().findViewById<FrameLayout>(R.id.moksqvm), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                proceedWith(requireActivity()){
                    adapter?.setList(buildCategoryItems(3))
                    requireView().findViewById<ImageView>(R.id.lbts).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.qflmxzd).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.oefmbzb_uenw).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.rcyl).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.gkglk).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.bwkf_pwop).visibility = View.GONE
                    updateItemList()
                }
            }
        })

        ViewClickHelper.setClickListener(requireView().findViewById<FrameLayout>(R.id.mxgbxrd_qzedmrl), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                proceedWith(requireActivity()){
                    adapter?.setList(buildCategoryItems(4))
                    requireView().findViewById<ImageView>(R.id.lbts).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.qflmxzd).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.oefmbzb_uenw).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.rcyl).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.gkglk).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.bwkf_pwop).visibility = View.GONE
                    updateItemList()
                }
            }
        })

        ViewClickHelper.setClickListener(requireView().findViewById<FrameLayout>(R.id.roevqwg), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                proceedWith(requireActivity()){
                    adapter?.setList(buildCategoryItems(5))
                    requireView().findViewById<ImageView>(R.id.lbts).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.qflmxzd).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.oefmbzb_uenw).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.rcyl).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.gkglk).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.bwkf_pwop).visibility = View.VISIBLE
                    updateItemList()
                }
            }
        })

        // The image button opens the avatar dialog for choosing gallery or camera.
        ViewClickHelper.setClickListener(requireView().findViewById<ImageView>(R.id.qnfno_cexae), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                proceedWith(requireActivity()){
                    showAvatarDialog()
                }
            }
        })

        // A tap on a sub-category row records its id as subIndex and marks the row as selected.
        adapter?.setOnItemClickListener { adapter, view, position ->
            onItemClicked(adapter, view, position)
        }

        // This second callback refills the grid with whatever subIndex holds when it runs.
        adapter?.setOnItemClick { _, _ ->
            updateItemList()
        }

        // wardrobeBean is the tapped grid item. The dialog listener is replaced on each tap, so
        // delete always acts on the item tapped most recently.
        subAdapter?.setOnItemClick { _, wardrobeBean ->
            proceedWith(requireActivity()){
                if (confirmDialog == null){
                    confirmDialog = ConfirmDialog(requireActivity())
                }
                confirmDialog!!.setListener(object : ConfirmDialog.Callback{
                    override fun delete() {
                        requireActivity().runOnUiThread{
                            // The child is found by matching the parent category and sub-category
                            // against the tapped item's, then matching its id and image.
                            if (allItems.isNotEmpty()){
                                // Both stay -1 unless a match is found; if several children match,
                                // the last match wins.
                                var parentIndex = -1
                                var childIndex = -1
                                // Example: a tapped item with category 1 and subCategoryId 2
                                // matches only the allItems entry with category 1 and id 2, and
                                // inside that entry only the child with the same id and uri.
                                for (index in 0 until allItems.size){
                                    if (allItems[index].category == wardrobeBean.category && allItems[index].id == wardrobeBean.subCategoryId){
                                        for (i in 0 until  allItems[index].children.size ){
                                            if (allItems[index].children[i].id == wardrobeBean.id && allItems[index].children[i].uri == wardrobeBean.uri){
                                                childIndex = i
                                                parentIndex = index
                                            }
                                        }
                                    }
                                }
                                // The child is removed from its parent entry first, and then the
                                // whole changed parent is passed to the store.
                                if (parentIndex != -1 && childIndex != -1){
                                    allItems[parentIndex].children.removeAt(childIndex)
                                    WardrobeStore.saveWardrobe(allItems[parentIndex])
                                }
                            }
                            // Reloads even when nothing matched, so the grid always shows what the
                            // store holds.
                            allItems = WardrobeStore.getWardrobeList()
                            updateItemList()
                        }
                        // The dismiss call follows the posted block, so it does not wait for the
                        // store reload.
                        confirmDialog?.dismiss()
                    }
                })
                confirmDialog!!.show()
            }
        }
    }

    /**
     * Loads category 0's sub-category list to match the default category; because of the safe
     * call, it has effect only after initView has created the adapter.
     */
    override fun initData() {
        adapter?.setList(buildCategoryItems(0))
    }



    /**
     * Opens CameraActivity with the boolean extra "isTake" set to true; the new item reaches the
     * grid through the reload in onResume.
     */
    private fun takePhoto() {
       proceedWith(requireActivity()){
           val intent = Intent(requireActivity(),CameraActivity::class.java)
           intent.putExtra("isTake",true)
           startActivity(intent)
       }
    }

    /**
     * Opens PhotoPickActivity. Both the gallery permission path and onActivityResult lead here.
     */
    private fun openItemList(){
        proceedWith(requireActivity()){
            startActivity(Intent(requireActivity(),PhotoPickActivity::class.java))
        }
    }

    /**
     * Sets the current category as a side effect and clears the sub-category filter, since the
     * new list's ids mean other sub-categories. Each list starts with an id -1 entry, followed
     * by ids counting up from 0, and every entry carries the category as its last argument. A
     * category outside 0..5 leaves the list empty but still stores the category.
     */
    private fun buildCategoryItems(category : Int) : MutableList<WardrobeItem>{
         this.category = category
        subIndex = -1
        // Clearing this list also clears the list the category adapter holds until it is set
        // again, because both use the same instance.
        items.clear()
         when(category){
             0 ->{
                 items.add(WardrobeItem(-1,"全部","",0))
                 items.add(WardrobeItem(0,"短袖","",0))
                 items.add(WardrobeItem(1,"长袖","",0))
                 items.add(WardrobeItem(2,"卫衣","",0))
                 items.add(WardrobeItem(3,"毛衣","",0))
                 items.add(WardrobeItem(4,"秋衣","",0))
                 items.add(WardrobeItem(5,"其他","",0))
             }
             1 ->{
                 items.add(WardrobeItem(-1,"全部","",1))
                 items.add(WardrobeItem(0,"短下装","",1))
                 items.add(WardrobeItem(1,"长裤","",1))
                 items.add(WardrobeItem(2,"长裙","",1))
                 items.add(WardrobeItem(3,"棉裤","",1))
                 items.add(WardrobeItem(4,"其他","",1))
             }
             2 ->{
                 items.add(WardrobeItem(-1,"全部","",2))
                 items.add(WardrobeItem(0,"夏装套装","",2))
                 items.add(WardrobeItem(1,"长袖连衣裙","",2))
                 items.add(WardrobeItem(2,"秋装套装","",2))
                 items.add(WardrobeItem(3,"冬装套装","",2))
             }
             3 ->{
                 items.add(WardrobeItem(-1,"全部","",3))
                 items.add(WardrobeItem(0,"薄外套","",3))
                 items.add(WardrobeItem(1,"厚外套","",3))
                 items.add(WardrobeItem(2,"羽绒服","",3))
             }
             4 ->{
                 items.add(WardrobeItem(-1,"全部","",4))
                 items.add(WardrobeItem(0,"包包","",4))
                 items.add(WardrobeItem(1,"围巾","",4))
                 items.add(WardrobeItem(2,"毛呢帽","",4))
                 items.add(WardrobeItem(3,"鸭舌帽","",4))
                 items.add(WardrobeItem(4,"其他","",4))
             }
             5 ->{
                 items.add(WardrobeItem(-1,"全部","",5))
                 items.add(WardrobeItem(0,"帆布鞋","",5))
                 items.add(WardrobeItem(1,"马丁靴","",5))
                 items.add(WardrobeItem(2,"凉拖鞋","",5))
                 items.add(WardrobeItem(3,"运动鞋","",5))
                 items.add(WardrobeItem(4,"其他","",5))
             }
         }
        return items
    }

    fun updateItemList(){
        // A new RecyclerView replaces the old grid on every call. The single subAdapter is
        // reattached each time, so it is detached from the previous view first.
        (requireView().findViewById<LinearLayout>(R.id.byru).getChildAt(0) as? RecyclerView)?.adapter = null
        requireView().findViewById<LinearLayout>(R.id.byru).removeAllViews()
        val recyclerView = RecyclerView(requireActivity())
        // Two columns, with height set to wrap content inside the byru container.
        recyclerView.layoutManager = GridLayoutManager(context ,2)
        recyclerView.adapter = subAdapter
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
        requireView().findViewById<LinearLayout>(R.id.byru).addView(recyclerView,layoutParams)
       // Both branches collect children from every allItems entry that passes the filter, in store
       // order. For example, two category 0 entries holding 3 and 1 children show 4 grid items
       // when subIndex is -1.
       if (subIndex == -1){
           val shownItems = arrayListOf<WardrobeItem>()
           if (allItems.isNotEmpty()){
               for (item in allItems){
                   // With subIndex -1, only the category is checked, so children from every
                   // sub-category entry are combined.
                   if (item.category == category){
                       shownItems.addAll(item.children)
                   }
               }
           }
           subAdapter?.setList(shownItems)
       }else{
           val shownItems = arrayListOf<WardrobeItem>()
           if (allItems.isNotEmpty()){
               for (item in allItems){
                   // A sub-category row with no stored entry leaves the grid empty; the -1 row
                   // never reaches this branch.
                   if (item.category == category && item.id == subIndex){
                       shownItems.addAll(item.children)
                   }
               }
           }
           subAdapter?.setList(shownItems)
       }
    }


    /**
     * The adapter and view parameters are unused; position indexes the shared items list.
     */
    private fun onItemClicked(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        proceedWith(requireActivity()){
            // Only the id changes here; the grid is not refilled in this method.
            subIndex = items[position].id
            this.adapter?.selectItem(position)
        }
    }

    /**
     * No extra cleanup is done here; the dialogs and adapters stay referenced by the fragment's
     * fields.
     */
    override fun onDestroyView() {
        super.onDestroyView()

    }
}
