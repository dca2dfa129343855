/*
 * Produces a grey-scale fragment shader whose black point is taken from the effect's value.
 */
package app.billing;

import android.app.Activity;

import live.alohanow.R;

/**
 * Grey by luminance, with the black point raised by value / 2 and the rest stretched to white.
 */
public final class BlackAndWhiteFilter extends ShaderEffect {

  public BlackAndWhiteFilter(float value) {
    super(value);
  }

  @Override
  public final String getLabel(Activity context) {
    return context.getString(R.string.effect_value_black_and_white);
  }

  @Override
  public final String buildShader(ShaderType type, int width, int height, float value) {
    // The number passed after the template is value * 0.5. With value 1, black is 0.5, so
    // luminance 0.75 maps to (0.75 - 0.5) / 0.5 = 0.5, and any luminance at or under 0.5 becomes
    // black.
    return createShaderSource(type, "varying vec2 interp_tc;\n"
        + "%s"
        + "void main() {\n"
        + "%s"
        + "  float black = %f;\n"
        + "  float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
        + "  float bw = clamp((lum - black) / (1.0 - black), 0.0, 1.0);\n"
        + "  gl_FragColor = vec4(bw, bw, bw, color.a);\n"
        + "}\n", value * 0.5f);
  }
}
