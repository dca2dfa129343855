/*
 * Face tracker bound to a CameraPreviewContainer, which creates one as its face listener.
 */
package common.customview;

final class CameraPreviewContainer$1 extends com.google.android.gms.vision.Tracker<com.google.android.gms.vision.face.Face> {
    final CameraPreviewContainer container;

    CameraPreviewContainer$1(CameraPreviewContainer container) {
        this.container = container;
    }
}
