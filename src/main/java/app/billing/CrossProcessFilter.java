/*
 * Produces the fragment shader source for a cross-process colour look.
 */
package app.billing;

import android.app.Activity;

import live.alohanow.R;

/**
 * Cross-process look: S-curves on red and green, blue lifted and flattened.
 */
public final class CrossProcessFilter extends ShaderEffect {

  public CrossProcessFilter(float value) {
    super(value);
  }

  @Override
  public final String getLabel(Activity context) {
    return context.getString(R.string.effect_value_cross_process);
  }

  @Override
  public final String buildShader(ShaderType type, int width, int height, float value) {
    // Red uses 4v³ mirrored about 0.5: red 0.25 gives 0.0625 and red 0.75 gives 0.9375, and 0.5
    // stays 0.5. Green uses the gentler 2v², so 0.25 becomes 0.125. Blue from 0 to 1 is squeezed
    // into 0.25 to 0.75.
    return buildShaderSource(type, "varying vec2 interp_tc;\n"
        + "%s"
        + "void main() {\n"
        + "%s"
        + "  vec3 new_color;\n"
        + "  float v = color.r < 0.5 ? color.r : 1.0 - color.r;\n"
        + "  float red = 4.0 * v * v * v;\n"
        + "  new_color.r = color.r < 0.5 ? red : 1.0 - red;\n"
        + "  v = color.g < 0.5 ? color.g : 1.0 - color.g;\n"
        + "  float green = 2.0 * v * v;\n"
        + "  new_color.g = color.g < 0.5 ? green : 1.0 - green;\n"
        + "  new_color.b = color.b * 0.5 + 0.25;\n"
        + "  gl_FragColor = vec4(new_color, color.a);\n"
        + "}\n");
  }
}
