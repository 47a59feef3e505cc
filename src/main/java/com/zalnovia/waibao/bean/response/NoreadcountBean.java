/*
 * Holds the unread count that MainActivity shows on its message tab.
 */
package com.zalnovia.waibao.bean.response;

public class NoreadcountBean {
    public int count;
}
