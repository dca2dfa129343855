/*
 * Builds a saturation fragment shader: each pixel is blended between its luma gray and its own
 * color, and 1 + value fills the %f slot.
 */
package app.billing;

import android.app.Activity;

import live.alohanow.R;

/**
 * Raises the saturation by the factor 1 + value (0 leaves the image unchanged).
 */
public final class SaturationFilter extends ShaderEffect {

  public SaturationFilter(float value) {
    super(value);
  }

  @Override
  public final String getLabel(Activity context) {
    return context.getString(R.string.effect_value_saturation);
  }

  @Override
  public final String buildShader(ShaderType type, int width, int height, float value) {
    // Example with value 0.5: gray 0.4 and channel 0.6 give 0.4 + 1.5 × 0.2 = 0.7, and clamp keeps
    // every result within 0..1.
    return createShaderSource(type, "varying vec2 interp_tc;\n"
        + "%s"
        + "void main() {\n"
        + "%s"
        + "  float scale = %f;\n"
        + "  float gray = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
        + "  gl_FragColor = vec4(clamp(mix(vec3(gray), color.rgb, scale), 0.0, 1.0), color.a);\n"
        + "}\n", 1.0f + value);
  }
}
