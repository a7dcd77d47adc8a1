// Stand-in for the IM SDK 2.x message element (com.tencent.TIMElem).
package com.tencent;

public class TIMElem {

    private final TIMElemType type;

    TIMElem(TIMElemType type) {
        this.type = type;
    }

    public TIMElemType getType() {
        return type;
    }
}
