package com.zalnovia.meteor.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.reactivex.disposables.CompositeDisposable

/**
 * Calls initView once the view exists, then lazyLoad the first time the fragment is both ready and
 * visible to the user (a pager page loads when shown), and stopLoad when it is hidden again.
 */
abstract class BaseFragment : Fragment() {

    private var isViewPrepared = false
    private var hasLoadData = false
    // Requests whose answers touch the views; they are dropped with the views, and lazyLoad asks
    // again when the views come back.
    protected val requests = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewPrepared = true
        initView()
        lazyLoadDataIfPrepared()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            lazyLoadDataIfPrepared()
        } else if (hasLoadData) {
            stopLoad()
        }
    }

    private fun lazyLoadDataIfPrepared() {
        if (userVisibleHint && isViewPrepared && !hasLoadData) {
            hasLoadData = true
            lazyLoad()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requests.clear()
        isViewPrepared = false
        hasLoadData = false
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun lazyLoad()

    open fun stopLoad() {}
}
