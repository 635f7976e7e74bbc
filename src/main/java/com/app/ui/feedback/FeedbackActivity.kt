/*
 * Shows a feedback form where the user picks a type, writes content and a phone number, and
 * submits them through FeedbackViewModel. The starting type comes from an intent extra, and after
 * that the radio group keeps feedbackType and the label colours in step. Both the submit button
 * and the service button go through LoginUtils.checkLogin before acting. Submitting validates the
 * fields, builds a FeedbackRequest and hands it to the view model, whose reply string is observed,
 * shown as a toast and then closes the screen. The service button opens a reused dialog that
 * copies a fixed text to the clipboard.
 */
package com.app.ui.feedback

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.data.bean.FeedbackRequest
import com.minozo.msnmgsg.base.BaseViewModelActivity
import com.viewmodel.feedback.FeedbackViewModel
import com.xy.weather.thunder.R

import app.location.util.RingStyleItem
import app.location.util.StringUtils
import app.location.util.ToastUtils
import common.tools.util.DeviceUtils
import common.util.core.AppUtils
import common.app.util.LoginUtils
import support.view.ext.TextColorUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FeedbackActivity : BaseViewModelActivity<FeedbackViewModel>() {
    /**
     * Feedback category sent with the request: 1 by default, then 2, 3 or 99 as chosen in the
     * radio group, or the intent's value at start.
     */
    var feedbackType = 1
    /**
     * Created on first use by showCopyDialog and kept for later openings; onDialogDismissClick
     * relies on it already being set.
     */
    var dialog: Dialog? = null

    override fun getLayoutId(): Int {
        return R.layout.dvexq
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        val rootLayout = findViewById<RelativeLayout>(R.id.sxen_knzdjm)
        RingStyleItem.bind(this, rootLayout)
        RingStyleItem.setLightStatusBar(this, true)
        // A missing extra gives 1, and any value other than 2 keeps the default title and no
        // preset highlight.
        feedbackType = intent.getIntExtra("feedbackType", 1)
        // This listener is replaced further down by onBackClick on the same view; both handlers
        // only call finish().
        findViewById<ImageView>(R.id.avmn).setOnClickListener { v -> onCloseClick(v) }
        if(feedbackType==2){
            findViewById<TextView>(R.id.xydl_ypvb).text="投诉"
            // The button is checked before the group's listener is attached, so onTypeChanged does
            // not run here. The colour calls below set the same highlight as its 2 branch, and
            // feedbackType is already 2 from the extra.
            findViewById<RadioButton>(R.id.htsrsk).isChecked=true
            TextColorUtils.setTextColor(findViewById(R.id.byywge_zzyych), resources.getColor(R.color.sfc))
            TextColorUtils.setTextColor(findViewById(R.id.htsrsk), resources.getColor(R.color.sfe))
            TextColorUtils.setTextColor(findViewById(R.id.hsar), resources.getColor(R.color.sfc))
            TextColorUtils.setTextColor(findViewById(R.id.isnfh_viwpua), resources.getColor(R.color.sfc))
       }else{
            findViewById<TextView>(R.id.xydl_ypvb).text="意见反馈"
        }
        val contentText = findViewById<EditText>(R.id.pncnefo)
        contentText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This reads the field again rather than using s. From 200 characters on, every
                // further change shows the toast, and the typed text is left as it is.
                if (findViewById<EditText>(R.id.pncnefo).text.length >= 200) {
                    ToastUtils.showShort("已达到最大输入限制")
                    return
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        val phoneText = findViewById<EditText>(R.id.iqsfk)
        phoneText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
            }
        })
        var typeGroup = findViewById<RadioGroup>(R.id.xqtnb_nlzhb)
        // Each checked id is mapped to a feedbackType value and a highlighted label in
        // onTypeChanged.
        typeGroup.setOnCheckedChangeListener({ radioGroup: RadioGroup, i: Int -> onTypeChanged(radioGroup, i) })
        findViewById<ImageView>(R.id.avmn).setOnClickListener { v -> onBackClick(v) }
        findViewById<TextView>(R.id.fdqed).setOnClickListener { v -> onSubmitClick(v) }
        findViewById<TextView>(R.id.phrl).setOnClickListener { v -> onServiceClick(v) }
    }

    override fun observeViewModel() {
        // Every reply string is shown and then the activity finishes, so the form is not kept open
        // for another attempt.
        mViewModel.replyResult().observe(this) { replyResult -> this.onReplyResult(replyResult) }
    }

    fun onCloseClick(view: View) {
        finish()
    }

    fun onServiceClick(view: View) {

        // showCopyDialog is passed as the action to LoginUtils.checkLogin, the same gate that
        // submitting uses.
        LoginUtils.checkLogin(this) { showCopyDialog() }
    }

    fun showCopyDialog(){
        if (dialog == null) {
            dialog = Dialog(this, R.style.CustomDialog)
        }

        // The content view is set on every call, so the buttons are looked up and their listeners
        // bound again each time the dialog opens.
        dialog!!.setContentView(R.layout.beexx)
        dialog!!.findViewById<View>(R.id.dqkl).setOnClickListener { v -> onDialogDismissClick(v) }
        dialog!!.findViewById<View>(R.id.au_wwse).setOnClickListener { v -> onCopyQqClick(v) }
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }
    fun onDialogDismissClick(view: View) {



        // This can only be reached from a button inside the dialog, so dialog has been created by
        // then.
        dialog!!.dismiss()
    }

    fun onCopyQqClick(view: View) {
        // 使用 ClipboardManager 复制文本到剪贴板
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // Copies a fixed text under a fixed label; the confirmation toast uses the application
        // context.
        val clip: ClipData = ClipData.newPlainText("Label", "123456789")
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this.application, "复制成功", Toast.LENGTH_SHORT).show()
    }

    fun onBackClick(view: View) {
        finish()
    }

    fun onReplyResult(replyResult: String) {
        ToastUtils.showShort(replyResult)
        finish()
    }

    fun onSubmitClick(view: View) {
        LoginUtils.checkLogin(this) {submitFeedback()}

    }

    /**
     * The checks run in order and stop at the first failure. The phone length is checked first, so
     * empty content with a bad phone gets the phone message. trim { it <= ' ' } removes spaces and
     * control characters only at the ends, so "138 0000 0000" stays 13 characters and is refused.
     */
    fun submitFeedback() {
        // The length check uses the trimmed text that is sent, so a space followed by ten
        // characters is refused.
        if (findViewById<EditText>(R.id.iqsfk).text.toString().trim { it <= ' ' }.length != 11) {
            ToastUtils.showShort("请输入正确的手机号码")
            return
        }
        val content =
            findViewById<EditText>(R.id.pncnefo).text.toString().trim { it <= ' ' }
        // Content made only of spaces trims to empty and is refused here.
        if (StringUtils.isEmpty(content)) {
            ToastUtils.showShort("反馈内容或者联系人不能为空")
            return
        }
        val phone = findViewById<EditText>(R.id.iqsfk).text.toString().trim { it <= ' ' }
        // After the trimmed length check above this is never empty.
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.showShort("反馈内容或者联系人不能为空")
            return
        }
        val phone1 = findViewById<EditText>(R.id.iqsfk).text.toString().trim { it <= ' ' }
        if (phone1.length != 11) {
            ToastUtils.showShort("反馈内容或者联系人不能为空")
            return
        }
        // The fields are read and trimmed again, giving the same strings that passed the checks
        // above.
        val feedbackRequest = FeedbackRequest()
        feedbackRequest.appSource = "ldtq"
        feedbackRequest.appVersion = AppUtils.getVersionName()
        feedbackRequest.deviceId = DeviceUtils.getDeviceId()
        feedbackRequest.content =
            findViewById<EditText>(R.id.pncnefo).text.toString().trim { it <= ' ' }
        // The contact is sent trimmed, as checked above.
        feedbackRequest.contactInformation = findViewById<EditText>(R.id.iqsfk).text.toString().trim { it <= ' ' }
        // The value last set by the radio group or the intent is sent unchanged.
        feedbackRequest.feedbackType = feedbackType
        mViewModel.submit(feedbackRequest)
    }

    /**
     * The selected label gets colour sfe and the other three get sfc, so exactly one label is
     * highlighted. Any other id, such as -1 when the group is cleared, leaves feedbackType and the
     * colours unchanged.
     */
    fun onTypeChanged(group: RadioGroup?, checkedId: Int) {
        // 根据选中项切换反馈类型并高亮对应文字
         when (checkedId) {
            R.id.byywge_zzyych -> {
                feedbackType=1
                TextColorUtils.setTextColor(findViewById(R.id.byywge_zzyych), resources.getColor(R.color.sfe))
                TextColorUtils.setTextColor(findViewById(R.id.htsrsk), resources.getColor(R.color.sfc))
                TextColorUtils.setTextColor(findViewById(R.id.hsar), resources.getColor(R.color.sfc))
                TextColorUtils.setTextColor(findViewById(R.id.isnfh_viwpua), resources.getColor(R.color.sfc))
            }

            R.id.htsrsk -> {
                feedbackType=2
                TextColorUtils.setTextColor(findViewById(R.id.byywge_zzyych), resources.getColor(R.color.sfc))
                TextColorUtils.setTextColor(findViewById(R.id.htsrsk), resources.getColor(R.color.sfe))
                TextColorUtils.setTextColor(findViewById(R.id.hsar), resources.getColor(R.color.sfc))
                TextColorUtils.setTextColor(findViewById(R.id.isnfh_viwpua), resources.getColor(R.color.sfc))
            }

            R.id.hsar -> {
                feedbackType=3
                TextColorUtils.setTextColor(findViewById(R.id.byywge_zzyych), resources.getColor(R.color.sfc))
                TextColorUtils.setTextColor(findViewById(R.id.htsrsk), resources.getColor(R.color.sfc))
                TextColorUtils.setTextColor(findViewById(R.id.hsar), resources.getColor(R.color.sfe))
                TextColorUtils.setTextColor(findViewById(R.id.isnfh_viwpua), resources.getColor(R.color.sfc))
            }

            R.id.isnfh_viwpua -> {
                feedbackType=99
                TextColorUtils.setTextColor(findViewById(R.id.byywge_zzyych), resources.getColor(R.color.sfc))
                TextColorUtils.setTextColor(findViewById(R.id.htsrsk), resources.getColor(R.color.sfc))
                TextColorUtils.setTextColor(findViewById(R.id.hsar), resources.getColor(R.color.sfc))
                TextColorUtils.setTextColor(findViewById(R.id.isnfh_viwpua), resources.getColor(R.color.sfe))
            }
             else -> {}
        }
    }
    override fun createViewModel(): FeedbackViewModel {
        // The view model is resolved through Koin with no qualifier and no parameters.
        return getViewModel(clazz = FeedbackViewModel::class, qualifier = null, parameters = null)
    }
}
