/*
 * Carries a server reply's code, message and typed payload; Gson fills the fields, which only have
 * getters.
 */
package com.telnonor.drugcontrol.vo;

/**
 * 接口返回结果
 */
public class ResultDataVo<T> {
    private String retCode;
    private String retMsg;
    private T data;

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public T getData() {
        return data;
    }
}
