/*
 * A page of records with a total count; each record has an id, title, content, nopass_text,
 * creation time and an int is_read.
 */
package com.zalnovia.waibao.bean.response;

import java.util.List;

public class AuditListBean {
    public int total_count;
    public List<DataBean> data;

    public static class DataBean {
        public int record_id;
        public String title;
        public String content;
        public String nopass_text;
        public String create_at;
        public int is_read;
    }
}
