/*
 * A fragment screen where the user spins a six-sector wheel to pick an activity, edits the
 * question title, and edits the wheel's option list. Each spin result is saved through
 * DecisionStore as a dated record. initData restores the title, builds one rotated icon per
 * sector, creates a fresh WheelView.Config and passes it to configureWheel, then attaches the
 * rotate listener. configureWheel therefore depends on bitmaps and wheelConfig already being set.
 * Views are fetched through findView, which caches them in viewCache until onDestroyView clears
 * the cache.
 */
package com.minozo.msnmgsg.clakleawe

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.location.util.DensityUtils
import app.location.util.RingStyleItem
import app.location.util.PrefsUtil
import app.location.util.ViewClickHelper
import app.module.decision.core.dialog.InputDialog
import app.module.decision.core.dialog.MultiFieldDialog
import app.module.decision.core.store.DecisionStore
import app.shared.core.ActivityUtils
import app.widget.wheel.lottery.view.listener.rotate.RotateListener
import com.minozo.msnmgsg.base.BaseFragment
import com.minozo.msnmgsg.clakleawe.damasg.WheelView
import com.xy.weather.thunder.R
import java.util.Random

class DecisionFragment : BaseFragment() {
    private var inputDialog: InputDialog? = null
    private var optionDialog: MultiFieldDialog? = null

    /**
     * The two colors alternate across the sectors. The length of this array also sets how many
     * icons initData decodes.
     */
    private val wheelColors = arrayOf(
        Color.parseColor("#ffffff"),
        Color.parseColor("#E1E4FF"),
        Color.parseColor("#ffffff"),
        Color.parseColor("#E1E4FF"),
        Color.parseColor("#ffffff"),
        Color.parseColor("#E1E4FF")
    )
    private var wheelConfig: WheelView.Config? = null
    /**
     * These defaults stay in use while DecisionStore returns an empty array. Otherwise
     * configureWheel replaces them with the stored options.
     */
    private var options = arrayOf("徒步登山", "露营", "KTV", "烧烤", "看海", "看电影")

    /**
     * This fallback title is used when no non-empty title is saved under "xwtq_decision_title".
     */
    private var title = "晴天做什么"

    private var bitmaps = mutableListOf<Bitmap>()

    /**
     * Entries point into the current view hierarchy, so they must not outlive it.
     */
    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * Options are re-read from DecisionStore on every call, so calling this again after the option
     * dialog is confirmed shows the edited list. The !! throws if initData has not yet created
     * wheelConfig.
     */
    private fun configureWheel() {
        if (DecisionStore.getOptions().isNotEmpty()) {
            options = DecisionStore.getOptions()
        }
        wheelConfig!!.apply {
            setColors(wheelColors)
            setDescriptions(options)
            setIcons(bitmaps)
            setType(1)
            // The 6 passed here equals the number of colors and default options.
            setTypeNum(6)
            setMinTimes(100)
            setTextColor(Color.parseColor("#6070FF"))
            setTextSize(DensityUtils.dp2px(18.0f))
            build()
        }
        findView<WheelView>(R.id.fkaa).setConfig(wheelConfig)
    }

    override fun onResume() {
        super.onResume()
    }

    // Layout resource id of this page
    override fun getLayoutId() = R.layout.fragment_decision

    override fun initView() {
        RingStyleItem.bind(requireActivity(), findView<RelativeLayout>(R.id.qrqtrmz))
        RingStyleItem.setLightStatusBar(requireActivity(), true)
        ViewClickHelper.setClickListener(findView<TextView>(R.id.uujxqks_puevhg), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                ActivityUtils.preloadVideoJump(requireActivity()) {
                    requireActivity().startActivity(Intent(requireActivity(), DetailActivity::class.java))
                }
            }
        })

        ViewClickHelper.setClickListener(findView<ImageView>(R.id.ctsb), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                ActivityUtils.preloadVideoJump(requireActivity()) {
                    // The dialog is built once, with the title shown at that moment, and reused on
                    // later clicks. The confirm listener is replaced on each click.
                    if (inputDialog == null) {
                        inputDialog = InputDialog(requireActivity(), findView<TextView>(R.id.ials).text.toString())
                    }
                    inputDialog!!.setConfirmListener(object : InputDialog.ConfirmListener {
                        override fun onConfirm(content: String) {
                            ActivityUtils.preloadVideoJump(requireActivity()) {
                                // The title is saved under the same key that initData reads, so it
                                // survives a view recreation.
                                PrefsUtil.putString("xwtq_decision_title", content)
                                findView<TextView>(R.id.ials).text  =(content)
                                inputDialog?.dismiss()
                            }
                        }
                    })
                    inputDialog!!.show()
                }
            }
        })


        ViewClickHelper.setClickListener(findView<TextView>(R.id.hdsajd), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                ActivityUtils.preloadVideoJump(requireActivity()) {
                    // nextInt(6) returns 0..5, so the argument is 1..6. For example, 0 gives 1 and
                    // 5 gives 6.
                    findView<WheelView>(R.id.fkaa).randomChoose(Random().nextInt(6) + 1)
                }
            }
        })


    }

    override fun initData() {
        if (PrefsUtil.getString("xwtq_decision_title").isNotEmpty()) {
            title = PrefsUtil.getString("xwtq_decision_title")
        }
        findView<TextView>(R.id.ials).text = (title)

        // One center image per wheel sector; a recreated view starts a new set
        bitmaps.clear()
        // The same resource is decoded once per color, giving six bitmaps.
        wheelColors.forEach { _ ->
            bitmaps.add(BitmapFactory.decodeResource(resources, R.mipmap.wheel_icon))

        }
        // The list is replaced by the one rotateBitmaps returns, and configureWheel passes that
        // list to the config.
        bitmaps = WheelView.rotateBitmaps(bitmaps)
        val wheel = findView<WheelView>(R.id.fkaa)
        // A new config is created here so that configureWheel's !! has a value.
        wheelConfig = WheelView.Config()
        configureWheel()

        /** 转动监听 */
        wheel.setRotateListener(object : RotateListener {
            override fun onBeforeRotate(goImg: ImageView?) {
            }

            override fun onRotating(animator: ValueAnimator?) {

            }

            override fun onCenterClick(i: Int) {
                // The dialog keeps the options array it received when first created. Edits are
                // picked up by configureWheel through DecisionStore.
                if (optionDialog == null) {
                    optionDialog = MultiFieldDialog(requireActivity(), options)
                }
                optionDialog!!.setConfirmListener(object : MultiFieldDialog.ConfirmListener {
                    override fun onConfirm() {
                        // The wheel is rebuilt from the stored options before the dialog closes.
                        configureWheel()
                        optionDialog?.dismiss()
                    }
                })
                optionDialog!!.show()
            }

            override fun onRotateEnd(i: Int, des: String) {
                // The record stores the title currently on screen together with the description of
                // the sector the wheel stopped on.
                saveDecision(findView<TextView>(R.id.ials).text.toString(), des)
            }
        })


    }

    private fun saveDecision(decisionTitle: String, result: String) {
        var info = DecisionStore.createRecord()
        // The date string joins the record's year, month and day fields with hyphens, in that
        // order.
        info.date = "${info.year}-${info.month}-${info.day}"
        info.title = decisionTitle
        info.result = result
        DecisionStore.saveRecord(info)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, findView would return views from the destroyed hierarchy after the view is
        // recreated.
        clearFindViewByIdCache()
    }

    // Looks up a view of the fragment's layout once and caches it
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findView(id: Int): T {
        // A cache hit skips findViewById. A failed lookup is not cached, so it is retried on the
        // next call.
        var found = viewCache[id]
        if (found == null) {
            found = view?.findViewById<View>(id)
            if (found != null) {
                viewCache[id] = found
            }
        }
        return found as T
    }

    fun clearFindViewByIdCache() {
        viewCache.clear()
    }
}
