// Stand-in for the IM SDK 2.x group system notice element (com.tencent.TIMGroupSystemElem). Only the server sends
// these, and nothing arrives here, so one is only made by hand.
package com.tencent;

public class TIMGroupSystemElem extends TIMElem {

    private final TIMGroupSystemElemType subtype;

    public TIMGroupSystemElem(TIMGroupSystemElemType subtype) {
        super(TIMElemType.GroupSystem);
        this.subtype = subtype;
    }

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }
}
