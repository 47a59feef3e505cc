/*
 * The signed-in member's profile and counts, kept in MyApplication.user; getId gives Java callers
 * the id.
 */
package com.zalnovia.waibao.bean.response;

public class LoginUserBean {
    public int id;
    public String nickname;
    public String headimg;
    public int is_attention;
    public int count_attention;
    public int count_fans;
    public int count_praise;
    public int count_praise_and_collect;

    public int getId() {
        return id;
    }
}
