/*
 * Extends the activity base so that the view model is created and its observers are registered
 * before initView and initData run. Both hooks can therefore use mViewModel.
 */
package com.minozo.msnmgsg.base

import android.os.Bundle
import androidx.annotation.CallSuper
import com.common.mvvm.viewmodel.LaunchViewModel

abstract class BaseViewModelActivity<VM: LaunchViewModel> : BaseActivity() {

    lateinit var mViewModel: VM


    @CallSuper
    override fun setupComponents(savedInstanceState: Bundle?) {
        mViewModel = createViewModel()
        observeViewModel()
        super.setupComponents(savedInstanceState)
    }


    abstract fun observeViewModel()
    abstract fun createViewModel(): VM
}
