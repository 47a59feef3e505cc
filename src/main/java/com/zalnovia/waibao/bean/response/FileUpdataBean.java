/*
 * Holds an id and a path for one file.
 */
package com.zalnovia.waibao.bean.response;

public class FileUpdataBean {
    public int id;
    public String path;
}
