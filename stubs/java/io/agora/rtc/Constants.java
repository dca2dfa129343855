// Stand-in for Agora RTC's Constants (Agora RTC is not served here).
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    private Constants() {}
}
