/*
 * Produces the fragment shader source for a lomo-style look.
 */
package app.billing;

import android.app.Activity;

import live.alohanow.R;

/**
 * Lomo look: stronger contrast and saturation with darkened corners.
 */
public final class LamoishFilter extends ShaderEffect {

  public LamoishFilter(float value) {
    super(value);
  }

  @Override
  public final String getLabel(Activity context) {
    return context.getString(R.string.effect_value_lamoish);
  }

  @Override
  public final String buildShader(ShaderType type, int width, int height, float value) {
    // The first line is the smoothstep curve 3c² - 2c³, which turns 0.25 into 0.15625. Mixing with
    // 1.3 pushes each colour 30% further from its grey. The scale 1 - 0.6 * dist² darkens the
    // corners to about 0.4 at dist 1.
    return buildShaderSource(type, "varying vec2 interp_tc;\n"
        + "%s"
        + "void main() {\n"
        + "%s"
        + "  vec3 c = color.rgb * color.rgb * (3.0 - 2.0 * color.rgb);\n"
        + "  float gray = dot(c, vec3(0.299, 0.587, 0.114));\n"
        + "  c = mix(vec3(gray), c, 1.3);\n"
        + "  float dist = length(interp_tc - vec2(0.5)) * 1.414;\n"
        + "  c *= 1.0 - 0.6 * dist * dist;\n"
        + "  gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n"
        + "}\n");
  }
}
