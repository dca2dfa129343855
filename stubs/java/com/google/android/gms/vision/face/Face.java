// Stand-in for Play services vision's Face (Play services vision is not served here): never handed out.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Face {
    private Face() {}

    public PointF getPosition() { return new PointF(); }

    public float getWidth() { return 0f; }

    public float getHeight() { return 0f; }
}
