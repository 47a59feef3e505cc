package com.zalnovia.waibao.bean.response;

public class CateListBean implements Comparable<CateListBean> {
    public int cate_id;
    public String cate_name;
    public int is_recommend;
    public int member_id;

    @Override
    public int compareTo(CateListBean other) {
        return Integer.compare(cate_id, other.cate_id);
    }
}
