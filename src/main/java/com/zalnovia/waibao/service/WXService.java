/*
 * Wraps the WeChat login flow for the app. wxLogin asks the installed WeChat client for user
 * authorization through the application's shared IWXAPI. The four request methods call WeChat HTTP
 * endpoints through the shared RetrofitManager, and each one first points that manager at
 * UrlConstant.WX_BASE_URL. Each method applies the SchedulerUtils ioToMain transform and hands the
 * parsed bean or an error reason to its own listener interface. Going by their doc comments,
 * getToken exchanges a code for an access token, getAutoToken checks a token, getRefreshToken
 * renews it and getUserInfo fetches the profile.
 */
package com.zalnovia.waibao.service;

import com.hazz.kotlinmvp.api.UrlConstant;
import com.hazz.kotlinmvp.net.RetrofitManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zalnovia.kotlindemo.rx.scheduler.SchedulerUtils;
import com.zalnovia.kotlindemo.utils.LogUtils;
import com.zalnovia.kotlindemo.utils.ToastUtils;
import com.zalnovia.meteor.base.MyApplication;
import com.zalnovia.waibao.api.WXErrorBean;
import com.zalnovia.waibao.api.WXTokenBean;
import com.zalnovia.waibao.api.WXUserBean;
import com.zalnovia.waibao.base.BaseWXObserver;

public class WXService {
    /**
     * Single shared instance, created lazily by getInstance and never reset.
     */
    private static WXService mWXService;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private WXService() {

    }

    public static WXService getInstance() {
        // The class lock is taken on every call, so two threads calling at once cannot each create
        // an instance.
        synchronized (WXService.class) {
            if (mWXService == null) {
                mWXService = new WXService();
            }
        }
        return mWXService;
    }

    public void wxLogin(){
        // Without the WeChat client no request is sent: a centered toast saying the client is not
        // installed is shown and the method returns.
        if(!MyApplication.Companion.getIwxapi().isWXAppInstalled()){
            ToastUtils.Companion.showCenterToast(MyApplication.Companion.getContext(), "您还未安装微信客户端");
            return;
        }

        // The scope asks for user-info permission, and the state string is echoed back by WeChat
        // with the authorization result. This method returns nothing, because the result arrives
        // asynchronously through the SDK.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        MyApplication.Companion.getIwxapi().sendReq(req);
    }

    /**
     * 通过code获取access_token
     */
    public void getToken(String appId, String secret, String code, String grantType, OnGetTokenListener onGetTokenListener){
        // RetrofitManager is a shared singleton, so the base URL must be set before getService()
        // builds the call; the other three request methods repeat this step.
        RetrofitManager.INSTANCE.setBaseUrl(UrlConstant.WX_BASE_URL);
        RetrofitManager.INSTANCE.getService().getAccessToken(appId,secret,code,grantType)
                .compose(SchedulerUtils.INSTANCE.ioToMain())
                .subscribe(new BaseWXObserver<WXTokenBean>(WXTokenBean.class) {
                    @Override
                    protected void onHandleSuccess(WXTokenBean weChatTokenBean) {
                        // Logs the whole token bean via toString before passing it on.
                        LogUtils.Companion.print(weChatTokenBean.toString());
                        // A null listener is accepted, and in that case the result is dropped.
                        if(onGetTokenListener != null){
                            onGetTokenListener.onSuccess(weChatTokenBean);
                        }
                    }

                    @Override
                    protected void onHandleError(String errorReason) {
                        // The error reason is whatever string BaseWXObserver passes in; it is
                        // forwarded unchanged.
                        if(onGetTokenListener != null){
                            onGetTokenListener.onError(errorReason);
                        }
                    }

                });
    }

    /**
     * 验证access_token是否有效
     */
    public void getAutoToken(String accessToken, String openid, OnGetAutoTokenListener onGetAutoTokenListener){
        RetrofitManager.INSTANCE.setBaseUrl(UrlConstant.WX_BASE_URL);
        // On success the listener receives a WXErrorBean, the endpoint's verification reply; the
        // caller reads it to judge whether the token is still valid.
        RetrofitManager.INSTANCE.getService().getAuthToken(accessToken,openid)
                .compose(SchedulerUtils.INSTANCE.ioToMain())
                .subscribe(new BaseWXObserver<WXErrorBean>(WXErrorBean.class) {
                    @Override
                    protected void onHandleSuccess(WXErrorBean weChatTokenVerifyBean) {
                        if(onGetAutoTokenListener != null){
                            onGetAutoTokenListener.onSuccess(weChatTokenVerifyBean);
                        }
                    }

                    @Override
                    protected void onHandleError(String errorReason) {
                        if(onGetAutoTokenListener != null){
                            onGetAutoTokenListener.onError(errorReason);
                        }
                    }

                });
    }

    /**
     * 刷新token
     */
    public void getRefreshToken(String appId, String grantType, String refreshToken, OnGetRefreshTokenListener getRefreshTokenListener){
        RetrofitManager.INSTANCE.setBaseUrl(UrlConstant.WX_BASE_URL);
        // The arguments go in the order appId, grantType, refreshToken, which differs from
        // getToken's layout.
        RetrofitManager.INSTANCE.getService().getRefreshToken(appId,grantType,refreshToken)
                .compose(SchedulerUtils.INSTANCE.ioToMain())
                .subscribe(new BaseWXObserver<WXTokenBean>(WXTokenBean.class) {
                    @Override
                    protected void onHandleSuccess(WXTokenBean weChatRefreshTokenBean) {
                        if(getRefreshTokenListener != null){
                            getRefreshTokenListener.onSuccess(weChatRefreshTokenBean);
                        }
                    }

                    @Override
                    protected void onHandleError(String errorReason) {
                        if(getRefreshTokenListener != null){
                            getRefreshTokenListener.onError(errorReason);
                        }
                    }

                });
    }

    /**
     * 根据openid和access_token获取用户信息
     */
    public void getUserInfo(String accessToken, String openid, String lang, OnGetUserInfoListener onGetUserInfoListener){
        RetrofitManager.INSTANCE.setBaseUrl(UrlConstant.WX_BASE_URL);
        // The lang argument is passed through unchanged to choose the language of the returned
        // profile.
        RetrofitManager.INSTANCE.getService().getUserInfo(accessToken,openid,lang)
                .compose(SchedulerUtils.INSTANCE.ioToMain())
                .subscribe(new BaseWXObserver<WXUserBean>(WXUserBean.class) {
                    @Override
                    protected void onHandleSuccess(WXUserBean weChatUserInfoBean) {
                        if(onGetUserInfoListener != null){
                            onGetUserInfoListener.onSuccess(weChatUserInfoBean);
                        }
                    }

                    @Override
                    protected void onHandleError(String errorReason) {
                        if(onGetUserInfoListener != null){
                            onGetUserInfoListener.onError(errorReason);
                        }
                    }

                });
    }



    /**
     * Each listener pairs a success callback with an error callback that receives only a reason
     * string.
     */
    public interface OnGetTokenListener{
        void onSuccess(WXTokenBean response);

        void onError(String errorReason);
    }

    /**
     * Success delivers a WXErrorBean rather than a token, matching the verification call in
     * getAutoToken.
     */
    public interface OnGetAutoTokenListener{
        void onSuccess(WXErrorBean response);

        void onError(String errorReason);
    }

    public interface OnGetRefreshTokenListener{
        void onSuccess(WXTokenBean response);

        void onError(String errorReason);
    }

    public interface OnGetUserInfoListener{
        void onSuccess(WXUserBean response);

        void onError(String errorReason);
    }
}
