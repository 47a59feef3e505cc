/*
 * A page of members found by a search, with a total count; each member has an id, nickname, head
 * image, attention flag and attention and fan counts.
 */
package com.zalnovia.waibao.bean.response;

import java.util.List;

public class SearchUserBean {
    public int total_count;
    public List<DataBean> data;

    public static class DataBean {
        public int id;
        public String nickname;
        public String headimg;
        public int is_attention;
        public int count_attention;
        public int count_fans;
    }
}
