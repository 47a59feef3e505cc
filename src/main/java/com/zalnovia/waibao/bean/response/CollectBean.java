/*
 * Holds an is_collect flag, read through isIs_collect.
 */
package com.zalnovia.waibao.bean.response;

public class CollectBean {
    public boolean is_collect;

    public boolean isIs_collect() {
        return is_collect;
    }
}
