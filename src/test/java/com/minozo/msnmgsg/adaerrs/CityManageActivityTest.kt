/*
 * Checks CityManageActivity's rules on the stored city list: which rows may be deleted, moving the
 * default mark, and dragging rows in edit mode. manage() saves the given cities to CityManager,
 * opens the screen and optionally taps its edit button, then idles so the rows exist. Assertions
 * read the stored list back, not only the views.
 */
package com.minozo.msnmgsg.adaerrs

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.location.util.CityManager
import com.data.model.City
import com.xy.weather.thunder.R
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.DefaultItemTouchHelper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CityManageActivityTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun city(id: Int, district: String, default: Boolean = false, location: Boolean = false) =
        City(id, "北京市", "北京市", district).apply { isDefault = default; isLocation = location }

    private fun manage(vararg cities: City, edit: Boolean = false): CityManageActivity {
        CityManager.saveCities(cities.toList())
        val a = Robolectric.buildActivity(CityManageActivity::class.java).setup().get()
        if (edit) a.findViewById<View>(R.id.pnneh_hlign).performClick()
        idle()
        return a
    }

    /**
     * The !! fails if row i is not laid out, which is why callers idle first.
     */
    private fun CityManageActivity.row(i: Int, id: Int): View =
        findViewById<SwipeRecyclerView>(R.id.govypm_ehgbc).findViewHolderForAdapterPosition(i)!!.itemView.findViewById(id)

    private fun CityManageActivity.click(i: Int, id: Int) { row(i, id).performClick(); idle() }

    private fun districts() = CityManager.getCityList().map { it.district }

    @Test
    fun deleteRefusesLocationDefaultAndLastCity() {
        // Edit mode with a located row, a default row and a plain one. Deleting the first two is
        // refused with toasts, and the plain one is removed.
        val a = manage(city(1, "朝阳区", location = true), city(2, "海淀区", default = true), city(3, "东城区"), edit = true)
        a.click(0, R.id.leengti_dxnedr)
        assertEquals("不能删除定位城市", ShadowToast.getTextOfLatestToast())
        a.click(1, R.id.leengti_dxnedr)
        assertEquals("不能删除默认城市", ShadowToast.getTextOfLatestToast())
        a.click(2, R.id.leengti_dxnedr)
        assertEquals(listOf("朝阳区", "海淀区"), districts())
        // A lone city is refused even though it is neither the default nor the located one.
        manage(city(3, "东城区"), edit = true).click(0, R.id.leengti_dxnedr)
        assertEquals("城市不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("东城区"), districts())
    }

    @Test
    fun setDefaultMovesTheMark() {
        val a = manage(city(1, "朝阳区", default = true), city(2, "海淀区"))
        // Tapping row 1's default button moves the mark from row 0 to row 1 and relabels that row.
        a.click(1, R.id.pajgggt_uupxq)
        assertEquals(listOf(false, true), CityManager.getCityList().map { it.isDefault })
        assertEquals("默认", (a.row(1, R.id.pajgggt_uupxq) as TextView).text)
    }

    @Test
    fun dragReordersButRowZeroStays() {
        val a = manage(city(1, "朝阳区", default = true), city(2, "海淀区"), city(3, "东城区"), edit = true)
        val rv = a.findViewById<SwipeRecyclerView>(R.id.govypm_ehgbc)
        assertTrue(rv.isLongPressDragEnabled)
        // The move listener is read by reflection from SwipeRecyclerView's private
        // mItemTouchHelper field, so renaming that field breaks this test.
        val mover = ReflectionHelpers.getField<DefaultItemTouchHelper>(rv, "mItemTouchHelper").onItemMoveListener
        val h = (0..2).map { rv.findViewHolderForAdapterPosition(it)!! }
        // A move onto row 0 is refused; swapping rows 1 and 2 is accepted and written to the
        // stored list.
        assertFalse(mover.onItemMove(h[1], h[0]))
        assertTrue(mover.onItemMove(h[1], h[2]))
        assertEquals(listOf("朝阳区", "东城区", "海淀区"), districts())
    }
}
