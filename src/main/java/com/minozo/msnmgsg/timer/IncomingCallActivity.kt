/*
 * Shows an incoming-call screen filled from intent extras: name, number, an avatar picked by
 * style, and optional vibration and ringtone. Both buttons only finish the activity. onDestroy
 * then cancels vibration and releases the player, so each resource lives only as long as the
 * screen.
 */
package com.minozo.msnmgsg.timer

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.location.util.RingStyleItem
import com.minozo.msnmgsg.base.BaseActivity
import com.xy.weather.thunder.R
import java.io.IOException

class IncomingCallActivity : BaseActivity()  {

    /** 手机震动 */
    private var vibrator: Vibrator? = null
    private var mediaPlayer: MediaPlayer? = null

    override fun getLayoutId(): Int = R.layout.acticity_incoming_call


    override fun initView(savedInstanceState: Bundle?) {

        RingStyleItem.setLightStatusBar(this, false)

        val name = findViewById<TextView>(R.id.pbrn)
        val number = findViewById<TextView>(R.id.xtmrv)
        // A missing extra gives null, which leaves the text view empty.
        name.text = intent.getStringExtra("people")
        number.text = intent.getStringExtra("number")

        if (intent.getBooleanExtra("vibration", false)) {
            startVibration()
        }
        if (intent.getBooleanExtra("voice", false)) {
            playRingtone()
        }

        val icon = findViewById<ImageView>(R.id.pqbacxx)
        // Style 0, the default when the extra is absent, or any value outside 1 to 4 matches no
        // branch and keeps the layout's own image.
        when (val style = intent.getIntExtra("style", 0)) {
            1 -> icon.setImageResource(R.drawable.img_incomming_qq_avtar)
            2 -> icon.setImageResource(R.drawable.img_incomming_wx_avtar)
            3 -> icon.setImageResource(R.drawable.img_incomming_xp_avtar)
            4 -> icon.setImageResource(R.drawable.img_incomming_avtar)
        }

        findViewById<LinearLayout>(R.id.qthorye_ztfprtj).setOnClickListener {
            onCloseClick(it)
        }
        findViewById<LinearLayout>(R.id.bqqqmm_twbbb).setOnClickListener {
            onHangUpClick(it)
        }

    }

    override fun initData() {

    }

    /**
     * 返回键
     */
    private fun onCloseClick(it: View) {
        finish()
    }

    /**
     * 挂断 电话
     */
    private fun onHangUpClick(it: View) {
        finish()
    }

    /**
     * 销毁
     */
    override fun onDestroy() {
        super.onDestroy()

        vibrator?.cancel()
        vibrator = null
        // A ringtone that is still playing is paused; the player is released either way.
        if (isPlaying()) {
            pauseRing()
        }
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Returns false both when no player was created and when it exists but is stopped.
     */
    fun isPlaying(): Boolean {
        mediaPlayer?.let {
            if (it.isPlaying) {
                return true
            }
        }
        return false
    }

    fun startVibration() {
        // The service is fetched once and reused on later calls.
        if (vibrator == null) {
            vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        }
        if (vibrator!!.hasVibrator()) {
            // In the pattern, the first value is a delay. It waits 100 ms, vibrates 200 ms, waits
            // 100 ms and vibrates 200 ms. Repeat index 0 loops the whole pattern until onDestroy
            // cancels it.
            vibrator?.vibrate(longArrayOf(100, 200, 100, 200), 0)
        }
    }


    /**
     * Does nothing when no ringtone is playing.
     */
    fun pauseRing() {
        if (!isPlaying()) {
            return
        }
        mediaPlayer?.pause()
    }

    fun playRingtone() {
        try {
            // openFd only works for assets stored uncompressed; otherwise it throws an
            // IOException, which is caught below.
            val assetFileDescriptor = assets.openFd("ring.aac")
            val mediaPlayer = MediaPlayer()
            // The field is set before setDataSource, so a player that fails to prepare is still
            // released in onDestroy.
            this.mediaPlayer = mediaPlayer
            // The offset and length are needed because the descriptor points into the packaged
            // file rather than at the asset alone.
            mediaPlayer.setDataSource(assetFileDescriptor.fileDescriptor, assetFileDescriptor.startOffset, assetFileDescriptor.length)
            assetFileDescriptor.close()
            this.mediaPlayer?.prepare()
            this.mediaPlayer?.start()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
