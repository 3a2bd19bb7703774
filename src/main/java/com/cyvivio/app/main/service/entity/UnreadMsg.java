/*
 * Holds an unread-message count for one message type, read from the "uncount" key.
 */
package com.cyvivio.app.main.service.entity;

import com.google.gson.annotations.SerializedName;

public class UnreadMsg {
    public int msgType;
    @SerializedName(value = "uncount")
    public int count;
}
