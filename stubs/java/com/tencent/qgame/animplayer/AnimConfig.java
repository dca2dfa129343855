// Stand-in for Tencent VAP's AnimConfig (Tencent VAP is not served here): never filled, as nothing is decoded.
package com.tencent.qgame.animplayer;

public class AnimConfig {
}
