/*
 * Holds an error code and error text that are exposed only through getters, since the class itself
 * never assigns either field.
 */
package com.renvolio.vt.skzg.bean.qcloud;

public class QCloudResponse {
    private int errorCode;
    private String errorInfo;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
