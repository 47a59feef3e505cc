/*
 * A page of posts with a total count. Each post has author fields, text, a praise count and flag,
 * and a single thumbnail object with path, width and height, unlike the detail's image list.
 */
package com.zalnovia.waibao.bean.response;

import java.util.List;

public class ItemListBean {
    public int total_count;
    public List<ItemBean> data;

    public static class ItemBean {
        public int id;
        public int member_id;
        public String member_nickname;
        public String member_headimg;
        public String content;
        public int count_praise;
        public int is_praise;
        public ImgsBean imgs;
    }

    public static class ImgsBean {
        public String thumb_path;
        public int thumb_width;
        public int thumb_height;
    }
}
