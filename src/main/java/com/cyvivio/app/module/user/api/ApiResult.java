/*
 * Pairs an integer result code with a typed data payload, either supplied or left null.
 */
package com.cyvivio.app.module.user.api;

public class ApiResult <T>{
    public int code;
    public T data;

    public ApiResult(int code, String msg, T data){
        this.code = code;
        this.data = data;
    }

    public ApiResult(int code, String msg){
        this(code, msg, null);
    }
}
