/*
 * Configures an ImageDecoder once the image header is known: allocation, pixel format,
 * partial-image handling, target size and color space. The options are read once in the
 * constructor from the decode option set. onHeaderDecoded then applies them against the real
 * source size.
 */
package app.image.decode;

import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import androidx.emoji2.text.z_2;

import bitmap.DecodeOptionKeys;
import bitmap.HardwareState;
import bitmap.ScaleStrategy;

import options.ColorSpacePreference;
import options.Option;
import options.OptionSet;
import options.PixelFormat;

public final class ImageHeaderListener implements ImageDecoder.OnHeaderDecodedListener {

    private final HardwareState options = HardwareState.getInstance();
    private final int targetWidth;
    private final int targetHeight;
    private final PixelFormat decodeFormat;
    private final ScaleStrategy scaler;
    private final boolean allowHardware;
    private final ColorSpacePreference colorSpace;

    public ImageHeaderListener(int width, int height, OptionSet decodeOptions) {
        this.targetWidth = width;
        this.targetHeight = height;
        this.decodeFormat = decodeOptions.get(DecodeOptionKeys.DECODE_FORMAT);
        this.scaler = decodeOptions.get(ScaleStrategy.OPTION);
        Option<Boolean> strategy = DecodeOptionKeys.HARDWARE_ALLOWED;
        // A missing hardware option counts as false.
        this.allowHardware = decodeOptions.get(strategy) != null && decodeOptions.get(strategy).booleanValue();
        this.colorSpace = decodeOptions.get(DecodeOptionKeys.COLOR_SPACE);
    }

    @Override
    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        // The shared HardwareState decides, from the requested size and the hardware option, which
        // of two decoder setup calls runs.
        if (this.options.isHardwareAllowed(this.targetWidth, this.targetHeight, this.allowHardware, false)) {
            z_2.b(imageDecoder);
        } else {
            androidx.emoji2.text.b_2.c(imageDecoder);
        }
        if (this.decodeFormat == PixelFormat.PREFER_RGB_565) {
            z_2.g(imageDecoder);
        }
        imageDecoder.setOnPartialImageListener(new PartialImageCallback());
        Size size = imageInfo.getSize();
        int width = this.targetWidth;
        // Integer.MIN_VALUE falls back to the source dimension; for example, a request of 200 by
        // MIN_VALUE on a 1000x800 image targets 200 by 800 before scaling.
        if (width == Integer.MIN_VALUE) {
            width = size.getWidth();
        }
        int height = this.targetHeight;
        if (height == Integer.MIN_VALUE) {
            height = size.getHeight();
        }
        // The strategy gives one factor for both axes, so aspect ratio is kept; with a factor of
        // 0.5, a 1000x800 source decodes at 500x400, rounded to the nearest pixel.
        float scale = this.scaler.getScaleFactor(size.getWidth(), size.getHeight(), width, height);
        int scaledWidth = Math.round(size.getWidth() * scale);
        int scaledHeight = Math.round(scale * size.getHeight());
        if (Log.isLoggable("ImageDecoder", 2)) {
            size.getWidth();
            size.getHeight();
        }
        imageDecoder.setTargetSize(scaledWidth, scaledHeight);
        ColorSpacePreference preferred = this.colorSpace;
        if (preferred != null) {
            // From API 28 the target is Display P3 only when P3 is preferred and the source color
            // space is wide gamut, otherwise sRGB. On API 26 and 27 it is always sRGB, and below
            // that, or with no preference, nothing is set.
            if (Build.VERSION.SDK_INT >= 28) {
                imageDecoder.setTargetColorSpace(ColorSpace.get(preferred == ColorSpacePreference.DISPLAY_P3 && imageInfo.getColorSpace() != null && imageInfo.getColorSpace().isWideGamut() ? ColorSpace.Named.DISPLAY_P3 : ColorSpace.Named.SRGB));
            } else if (Build.VERSION.SDK_INT >= 26) {
                imageDecoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
            }
        }
    }
}
