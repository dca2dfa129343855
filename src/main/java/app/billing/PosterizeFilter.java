/*
 * Builds the posterize fragment shader; ShaderEffect fills in the sampler and color-reading lines
 * for OES or YUV input.
 */
package app.billing;

import android.app.Activity;

import live.alohanow.R;

/**
 * Posterize: each channel is cut down to five levels.
 */
public final class PosterizeFilter extends ShaderEffect {

  public PosterizeFilter(float value) {
    super(value);
  }

  @Override
  public final String getLabel(Activity context) {
    return context.getString(R.string.effect_value_posterize);
  }

  @Override
  public final String buildShader(ShaderType type, int width, int height, float value) {
    // Rounds each channel to the nearest quarter: 0.3 gives floor(1.7)/4 = 0.25, while alpha
    // passes through unchanged.
    return buildShaderSource(type, "varying vec2 interp_tc;\n"
        + "%s"
        + "void main() {\n"
        + "%s"
        + "  gl_FragColor = vec4(floor(color.rgb * 4.0 + 0.5) / 4.0, color.a);\n"
        + "}\n");
  }
}
