// Stand-in for the IM SDK 2.x text element (com.tencent.TIMTextElem).
package com.tencent;

public class TIMTextElem extends TIMElem {

    private String text;

    public TIMTextElem() {
        super(TIMElemType.Text);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
