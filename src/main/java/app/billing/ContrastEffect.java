/*
 * Builds a fragment shader that stretches or flattens color around mid-grey by a factor derived
 * from the effect's progress, and supplies the effect's display label.
 */
package app.billing;

import android.app.Activity;

import live.alohanow.R;

public final class ContrastEffect extends ShaderEffect {

  @Override
  public final String buildShader(ShaderType shaderScaleType,
      int imageWidth, int frameWidth, float progress) {
    String blockMain = "%s";
    float scaledProgress = 0.1f + (1.9f * progress);
    // Shifting by 0.5 first makes mid-grey the pivot: a channel of 0.75 with contrast 2.0 becomes
    // 1.0, and with 0.1 it becomes 0.525.
    String drawPixel = "%s"
            + "varying vec2 interp_tc;\n"
            + "void main() {\n"
            + blockMain // values array declaration and color
            + "  float contrast =%f;\n"

            + "  color -= 0.5;\n"
            + "  color *= contrast;\n"
            + "  color += 0.5;\n"
            + "  gl_FragColor = color;\n"
            + "}\n";
    return ShaderEffect.createShaderSource(shaderScaleType, drawPixel, scaledProgress);
  }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_contrast);
    }

  public ContrastEffect(float progress) {
    super(progress);
  }
}
