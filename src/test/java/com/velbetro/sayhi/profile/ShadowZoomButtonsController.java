package com.velbetro.sayhi.profile;

import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's own shadow of ZoomButtonsController skips its constructor, so the zoom buttons a
 * device builds (the framework's zoom_container layout) are never made and setZoomSpeed and
 * setZoomInEnabled fail on null. This one runs the framework's constructor as the device does.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtonsController {

    @RealObject
    private ZoomButtonsController real;

    @Implementation
    protected void __constructor__(View ownerView) {
        Shadow.invokeConstructor(ZoomButtonsController.class, real, ClassParameter.from(View.class, ownerView));
    }
}
