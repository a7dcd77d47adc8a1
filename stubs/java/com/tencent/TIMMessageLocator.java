// Stand-in for the IM SDK 2.x message locator (com.tencent.TIMMessageLocator): only tested with instanceof.
package com.tencent;

public class TIMMessageLocator {
}
