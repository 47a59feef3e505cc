/*
 * Holds a single int flag, is_update, rather than a boolean.
 */
package com.zalnovia.waibao.bean.response;

public class IsUpdateBean {
    public int is_update;
}
