/*
 * Declares the loading show and dismiss calls that every view type implements.
 */
package com.zalnovia.meteor.base

interface IBaseView {

    fun showLoading();

    fun dismissLoading();

}
