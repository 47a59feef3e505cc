/*
 * An empty type with no fields or methods.
 */
package com.zalnovia.waibao.bean.response;

public class ShareBean {
}
