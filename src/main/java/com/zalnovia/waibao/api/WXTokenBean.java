/*
 * Holds the access and refresh tokens and the openid.
 */
package com.zalnovia.waibao.api;

public class WXTokenBean {
    public String access_token;
    public String refresh_token;
    public String openid;
}
