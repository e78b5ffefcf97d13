/*
 * Carries a load failure's numeric code and message to onAdLoadFail; both are set once in the
 * constructor and have no setters.
 */
package com.dorrito.ad.sdk.model;

/**
 * 错误信息
 */
public class FBirdErrorModel {

    private int code;
    private String msg;

    public FBirdErrorModel(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
