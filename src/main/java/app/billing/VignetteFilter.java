/*
 * Builds a vignette fragment shader that darkens pixels by their distance from the texture center;
 * the effect has no strength value.
 */
package app.billing;

import android.app.Activity;

import live.alohanow.R;

/**
 * Darkens the image towards the corners.
 */
public final class VignetteFilter extends ShaderEffect {

  public VignetteFilter() {
    super(0);
  }

  @Override
  public final String getLabel(Activity context) {
    return context.getString(R.string.effect_value_vignette);
  }

  @Override
  public final String buildShader(ShaderType type, int width, int height, float value) {
    // Shade is 1 within 0.35 of the center and 0 beyond 0.75; a corner, about 0.707 away, keeps
    // roughly 3% of its brightness.
    return buildShaderSource(type, "varying vec2 interp_tc;\n"
        + "%s"
        + "void main() {\n"
        + "%s"
        + "  float dist = distance(interp_tc, vec2(0.5));\n"
        + "  float shade = 1.0 - smoothstep(0.35, 0.75, dist);\n"
        + "  gl_FragColor = vec4(color.rgb * shade, color.a);\n"
        + "}\n");
  }
}
