/*
 * Subclass of Tracking that only adds a static enabled flag, false until some code sets it.
 */
package com.velbetro.sayhi;

import live.alohanow.Tracking;

public class TrackingInstant extends Tracking {
    public static boolean enabled;
}
