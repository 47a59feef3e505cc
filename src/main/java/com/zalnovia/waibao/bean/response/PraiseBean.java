/*
 * Holds an is_praise flag, read through isIs_praise.
 */
package com.zalnovia.waibao.bean.response;

public class PraiseBean {
    public boolean is_praise;

    public boolean isIs_praise() {
        return is_praise;
    }
}
