// Stand-in for the IM SDK 2.x conversation type (com.tencent.TIMConversationType).
package com.tencent;

public enum TIMConversationType {
    C2C, Group, System
}
