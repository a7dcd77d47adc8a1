/*
 * Event carrying the key id of a return record whose confirmation was submitted.
 */
package com.renvolio.vt.skzg.event;

/**
 * 退课确认提交成功, 待确认列表移除该条
 */
public class SubmitReturnsConfirmSuccessEvent {
    private String keyId;

    public SubmitReturnsConfirmSuccessEvent(String keyId) {
        this.keyId = keyId;
    }

    public String getKeyId() {
        return keyId;
    }
}
