package com.zalnovia.waibao.event;

/** A keyword to search members for. */
public class MainMessage {
    public String message;

    public MainMessage(String message) {
        this.message = message;
    }
}
