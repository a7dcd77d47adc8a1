// Stand-in for the LiveSDK role change result (com.tencent.livesdk.ILVChangeRoleRes): only passed back on success.
package com.tencent.livesdk;

public class ILVChangeRoleRes {
}
