// Stand-in for the iLive speed-test server info (com.tencent.ilivesdk.tools.speedtest.ILiveServerInfo): the return type of ILiveSpeedTestResult.getServerInfo(), no members.
package com.tencent.ilivesdk.tools.speedtest;

public class ILiveServerInfo {
}
