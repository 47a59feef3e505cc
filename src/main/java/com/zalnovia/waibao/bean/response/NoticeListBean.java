/*
 * A page of notices with a total count; each has an id, title, cover, detail URL, creation time
 * and int read flag.
 */
package com.zalnovia.waibao.bean.response;

import java.util.List;

public class NoticeListBean {
    public int total_count;
    public List<DataBean> data;

    public static class DataBean {
        public int record_id;
        public String title;
        public String cover;
        public String detail_url;
        public String create_at;
        public int is_read;
    }
}
