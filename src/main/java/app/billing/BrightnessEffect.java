/*
 * Builds a fragment shader that multiplies each pixel's color by a factor derived from the
 * effect's progress, and supplies the effect's display label.
 */
package app.billing;

import android.app.Activity;

import live.alohanow.R;

public final class BrightnessEffect extends ShaderEffect {

  @Override
  public final String buildShader(ShaderType shaderScaleType,
      int imageWidth, int frameWidth, float progress) {
    String blockMain = "%s";
    // Progress 0 gives 0.1, 0.5 gives 1.05 and 1 gives 2.0, so 0.5 leaves colors nearly unchanged.
    float scaledProgress = 0.1f + (1.9f * progress);
    String drawPixel =
        "%s"
        + "float brightness ;\n"
        + "varying vec2 interp_tc;\n"
        + "void main() {\n"
        + blockMain // values array declaration and color
        + "  brightness =%f;\n"
        + "  gl_FragColor = brightness * color;\n}\n";

    return ShaderEffect.createShaderSource(shaderScaleType, drawPixel, scaledProgress);
  }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_brightness);
    }

  public BrightnessEffect(float progress) {
    super(progress);
  }
}
