/*
 * Holds an is_attention flag, read through isIs_attention.
 */
package com.zalnovia.waibao.bean.response;

public class AttentionBean {
    public boolean is_attention;

    public boolean isIs_attention() {
        return is_attention;
    }
}
