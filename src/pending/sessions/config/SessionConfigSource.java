/*
 * Session settings plus a refresh taking a continuation, implemented by ManifestSessionConfig.
 */
package sessions.config;

import ic.o_2;

public interface SessionConfigSource {
    Boolean getSessionsEnabled();

    bd.a_2 getRestartTimeout();

    Double getSamplingRate();

    Object refresh(lc.d_2<? super o_2> cont);
}
