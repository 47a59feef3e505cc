/*
 * Holds a search keyword and an int flag marking it hot.
 */
package com.zalnovia.waibao.bean.response;

public class SearchHotBean {
    public String keyword;
    public int is_hot;
}
