package com.cyvivio.app.main.service.entity;

import b.e.b.x.c;

/**
 * Unread total for one msgType; count carries the "uncount" annotation value.
 */
public class UnreadMsg {
    public int msgType;
    @c(value = "uncount")
    public int count;
}
