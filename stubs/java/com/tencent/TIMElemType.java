// Stand-in for the IM SDK 2.x element type (com.tencent.TIMElemType).
package com.tencent;

public enum TIMElemType {
    Text, GroupSystem
}
