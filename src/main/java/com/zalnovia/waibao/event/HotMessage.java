package com.zalnovia.waibao.event;

/** A keyword to search posts for. */
public class HotMessage {
    public String message;

    public HotMessage(String message) {
        this.message = message;
    }
}
