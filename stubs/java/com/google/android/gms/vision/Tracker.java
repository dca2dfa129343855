// Stand-in for Play services vision's Tracker (Play services vision is not served here): no face
// detector exists, so a tracker never hears of any item.
package com.google.android.gms.vision;

public class Tracker<T> {
}
