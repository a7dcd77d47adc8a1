// Stand-in for the IM SDK 2.x group system notice type (com.tencent.TIMGroupSystemElemType).
package com.tencent;

public enum TIMGroupSystemElemType {
    TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE
}
