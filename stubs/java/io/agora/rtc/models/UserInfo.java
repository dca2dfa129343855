// Stand-in for Agora RTC's UserInfo (Agora RTC is not served here): never handed out.
package io.agora.rtc.models;

public class UserInfo {
    public int uid;
    public String userAccount;
}
