/*
 * One post's details: author id, nickname and head image, text, int flags for attention, collect
 * and praise, their counts, the share count, and a list of image paths.
 */
package com.zalnovia.waibao.bean.response;

import java.util.List;

public class ItemDetailBean {
    public int id;
    public int member_id;
    public String member_nickname;
    public String member_headimg;
    public String content;
    public int is_attention;
    public int is_collect;
    public int is_praise;
    public int count_collect;
    public int count_praise;
    public int count_share;
    public List<ImgBean> imgs;

    public static class ImgBean {
        public String path;
    }
}
