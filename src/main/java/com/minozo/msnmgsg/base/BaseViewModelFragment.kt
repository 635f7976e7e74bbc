/*
 * Fragment counterpart that builds a fresh view model and registers observers on each lazy load,
 * before initView and initData run.
 */
package com.minozo.msnmgsg.base

import com.common.mvvm.viewmodel.LaunchViewModel

abstract class BaseViewModelFragment<VM: LaunchViewModel> : BaseFragment() {
    lateinit var mViewModel: VM

    override fun lazyLoad() {
        mViewModel = createViewModel()
        observeViewModel()
        super.lazyLoad()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    abstract fun observeViewModel()
    abstract fun createViewModel(): VM
}
