/*
 * Base fragment that inflates the subclass layout and runs initView and initData on the first
 * onResume after each view creation. It does not run them in onCreateView. onDestroyView clears
 * the flag, so a recreated view is initialized again, while resumes on the same view skip it.
 */
package com.minozo.msnmgsg.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    /**
     * Set before lazyLoad runs, so a second onResume on the same view does not initialize twice.
     */
    var isDataLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
        isDataLoaded = false
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        if (!isDataLoaded) {
            isDataLoaded = true
            lazyLoad()
        }
    }

    @CallSuper
    open fun lazyLoad() {
        initView()
        initData()
    }

    abstract fun initView()
    abstract fun getLayoutId(): Int
    abstract fun initData()
}
