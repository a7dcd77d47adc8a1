// Stand-in for the LiveSDK text message (com.tencent.livesdk.ILVText).
package com.tencent.livesdk;

public class ILVText {

    public enum ILVTextType {
        eGroupMsg, eC2CMsg
    }

    private ILVTextType type;
    private String destId;
    private String text;

    public ILVTextType getType() {
        return type;
    }

    public String getDestId() {
        return destId;
    }

    public String getText() {
        return text;
    }

    public void setType(ILVTextType type) {
        this.type = type;
    }

    public void setDestId(String destId) {
        this.destId = destId;
    }

    public void setText(String text) {
        this.text = text;
    }
}
