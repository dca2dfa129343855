/*
 * Raises each RGB channel to the power of twice the effect value, keeping alpha.
 */
package app.billing;

import android.app.Activity;

import live.alohanow.R;

public final class GammaEffect extends ShaderEffect {

  public GammaEffect(float value) {
    super(value);
  }

  @Override
  public final String getLabel(Activity context) {
    return context.getString(R.string.effect_value_gamma);
  }

  @Override
  public final String buildShader(ShaderType type, int width, int height, float value) {
    // With value 0.5 the exponent is 1.0 and colors pass through unchanged; for channels in 0..1,
    // a larger value darkens and a smaller one brightens.
    return createShaderSource(type,
        "varying vec2 interp_tc;\n"
            + "%s"
            + "void main() {\n"
            + "%s"
            + "float gamma=%f;\n"
            + "gl_FragColor = vec4(pow(color.rgb, vec3(gamma)), color.w);\n"
            + "}\n",
        value * 2);
  }
}
