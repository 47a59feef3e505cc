package com.zalnovia.waibao.bean.response;

import java.io.Serializable;

public class CateListBean implements Comparable<CateListBean>, Serializable {
    public int cate_id;
    public String cate_name;
    public int is_recommend;
    public int member_id;
    /** Place among my channels, set when editing is done; unset ones keep their order. */
    public int sort;

    @Override
    public int compareTo(CateListBean other) {
        return Integer.compare(sort, other.sort);
    }
}
