/*
 * Receives WeChat's callback intent and hands it to the shared IWXAPI, which calls back onReq or
 * onResp on this activity; the activity then finishes at once. Only a SendAuth response with
 * errCode ERR_OK leads anywhere: it starts LoginActivity with the auth code in the extra "code".
 * Every other response is dropped.
 */
package com.zalnovia.waibao.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.ui.act.LoginActivity

/**
 * WeChat's callback: a granted login brings the running LoginActivity forward with the auth code.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyApplication.iwxapi.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        // Any other error code, such as a cancelled or denied login, starts nothing.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            startActivity(Intent(this, LoginActivity::class.java).putExtra("code", resp.code))
        }
    }
}
