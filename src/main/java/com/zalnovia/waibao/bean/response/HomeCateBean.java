/*
 * Wraps a category list; the constructor keeps the given list itself, not a copy.
 */
package com.zalnovia.waibao.bean.response;

import java.util.ArrayList;

public class HomeCateBean {
    public ArrayList<CateListBean> lists;

    public HomeCateBean(ArrayList<CateListBean> lists) {
        this.lists = lists;
    }
}
