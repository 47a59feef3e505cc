/*
 * Shows one title in the pay layout's text view: getInstance keeps the title in a field of the new
 * instance, and initView writes it to tv_pay.
 */
package com.zalnovia.waibao.ui.frag

import android.os.Bundle
import com.zalnovia.meteor.base.BaseFragment
import com.zalnovia.waibao.R
import kotlinx.android.synthetic.main.frag_pay.*

class EmptyFragment : BaseFragment() {
    private var mTitle: String? = null
    override fun initView() {

        tv_pay.text = mTitle
    }

    override fun lazyLoad() {
    }

    override fun getLayoutId(): Int  = R.layout.frag_pay

    companion object {
        fun getInstance(title: String): EmptyFragment {
            val sf = EmptyFragment()
            sf.arguments = Bundle()
            sf.mTitle = title
            return sf
        }
    }

}
