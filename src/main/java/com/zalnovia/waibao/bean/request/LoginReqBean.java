/*
 * Holds login request fields; sex is a string here, unlike WXUserBean's int.
 */
package com.zalnovia.waibao.bean.request;

public class LoginReqBean {
    public String openid;
    public String nickname;
    public String headimg;
    public String unionid;
    public String sex;
    public String registration_id;
}
