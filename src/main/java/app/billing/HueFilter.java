/*
 * Produces a fragment shader that turns the colour's hue by the effect's value.
 */
package app.billing;

import android.app.Activity;

import live.alohanow.R;

/**
 * Rotates the hue in YIQ space by value turns (0 and 1 leave the image unchanged).
 */
public final class HueFilter extends ShaderEffect {

  public HueFilter(float value) {
    super(value);
  }

  @Override
  public final String getLabel(Activity context) {
    return context.getString(R.string.effect_value_hue);
  }

  @Override
  public final String buildShader(ShaderType type, int width, int height, float value) {
    return createShaderSource(type, "varying vec2 interp_tc;\n"
        + "%s"
        + "void main() {\n"
        + "%s"
        + "  float hue = %f * 6.2831853;\n"
        + "  mat3 to_yiq = mat3(0.299, 0.596, 0.211, 0.587, -0.274, -0.523, 0.114, -0.322, 0.312);\n"
        + "  mat3 to_rgb = mat3(1.0, 1.0, 1.0, 0.956, -0.272, -1.106, 0.621, -0.647, 1.703);\n"
        + "  vec3 yiq = to_yiq * color.rgb;\n"
        + "  float c = cos(hue);\n"
        + "  float s = sin(hue);\n"
        + "  yiq = vec3(yiq.x, yiq.y * c - yiq.z * s, yiq.y * s + yiq.z * c);\n"
        + "  gl_FragColor = vec4(clamp(to_rgb * yiq, 0.0, 1.0), color.a);\n"
        + "}\n", value);
  }
}
