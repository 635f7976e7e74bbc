/*
 * Sets up a delayed fake call. The delay and style pickers send values back through
 * onActivityResult into time and style. start() combines these with the current name, number and
 * switches into an IncomingCallActivity intent. It starts TimerService in the foreground at once,
 * then opens the activity time seconds later and posts a SharedInstance event.
 */
package com.minozo.msnmgsg.timer

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.location.util.ToastUtils
import app.service.boot.SharedInstance
import com.minozo.msnmgsg.base.BaseFragment
import com.xy.weather.thunder.R
import org.greenrobot.eventbus.EventBus

/** The fake incoming call tab: caller, delay, ring style, vibration and ring, start. */
class MineFragment : BaseFragment() {

    private var time = 5
    private var style = 0

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initView() {
        val root = requireView()
        root.findViewById<View>(R.id.mine_delay).setOnClickListener {
            startActivityForResult(Intent(requireContext(), TimerSelectActivity::class.java).putExtra("time", time), 102)
        }
        root.findViewById<View>(R.id.mine_style).setOnClickListener {
            startActivityForResult(Intent(requireContext(), RingStyleActivity::class.java).putExtra("style", style), 103)
        }
        root.findViewById<View>(R.id.mine_start).setOnClickListener { start() }
    }

    override fun initData() {}

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        // Results are told apart by resultCode, 102 for delay and 103 for style, not by
        // requestCode. Other codes, and results without data, change nothing.
        if (resultCode == 102) {
            // A missing extra gives 0, so the next call starts without delay.
            time = data.getIntExtra("selectTime", 0)
            requireView().findViewById<TextView>(R.id.mine_delay_text).text = "${time}s后"
        } else if (resultCode == 103) {
            style = data.getIntExtra("selectStyle", 0)
            val icons = intArrayOf(R.drawable.img_incomming_avtar_qq, R.drawable.img_incomming_avtar_wx,
                R.drawable.img_incomming_avtar_xp, R.drawable.img_incomming_stryle_default)
            requireView().findViewById<ImageView>(R.id.mine_style_icon)
                .setImageResource(icons.getOrElse(style - 1) { icons[3] })
        }
    }

    private fun start() {
        val root = requireView()
        // The delayed launch may run after this fragment is gone, so it uses the application
        // context, which needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        val context = requireContext().applicationContext
        val call = Intent(context, IncomingCallActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("people", root.findViewById<EditText>(R.id.mine_name).text.toString())
            .putExtra("number", root.findViewById<EditText>(R.id.mine_number).text.toString())
            .putExtra("vibration", root.findViewById<Switch>(R.id.mine_vibration).isChecked)
            .putExtra("voice", root.findViewById<Switch>(R.id.mine_voice).isChecked)
            .putExtra("style", style)
        ContextCompat.startForegroundService(context, Intent(context, TimerService::class.java))
        // The runnable is neither kept nor cancelled, so each tap schedules its own call.
        Handler(Looper.getMainLooper()).postDelayed({
            context.startActivity(call)
            EventBus.getDefault().post(SharedInstance())
        }, time * 1000L)
        ToastUtils.show("${time}s后来电")
    }
}
