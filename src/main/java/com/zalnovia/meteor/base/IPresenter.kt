/*
 * Presenter contract: it receives a view in attachView and releases it in detachView.
 */
package com.zalnovia.meteor.base

interface IPresenter<in V: IBaseView> {

    fun attachView(mRootView: V)

    fun detachView()

}
