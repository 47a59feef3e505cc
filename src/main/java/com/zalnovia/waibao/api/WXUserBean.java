/*
 * Holds a user's openid, nickname, int sex code, head image URL and unionid.
 */
package com.zalnovia.waibao.api;

public class WXUserBean {
    public String openid;
    public String nickname;
    public int sex;
    public String headimgurl;
    public String unionid;
}
