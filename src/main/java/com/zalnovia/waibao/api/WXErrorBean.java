/*
 * Holds an error answer's numeric code and message.
 */
package com.zalnovia.waibao.api;

public class WXErrorBean {
    public int errcode;
    public String errmsg;
}
