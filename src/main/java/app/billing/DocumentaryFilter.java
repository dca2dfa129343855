/*
 * Produces the fragment shader source for a documentary look.
 */
package app.billing;

import android.app.Activity;

import live.alohanow.R;

/**
 * Documentary look: grey image with darkened corners.
 */
public final class DocumentaryFilter extends ShaderEffect {

  public DocumentaryFilter(float value) {
    super(value);
  }

  @Override
  public final String getLabel(Activity context) {
    return context.getString(R.string.effect_value_documentary);
  }

  @Override
  public final String buildShader(ShaderType type, int width, int height, float value) {
    // dist is 0 at the centre and about 1 at a corner (0.707 * 1.414). The logistic factor is then
    // about 1.0 in the middle, 0.575 at dist 0.85 and about 0.31 at a corner.
    return buildShaderSource(type, "varying vec2 interp_tc;\n"
        + "%s"
        + "void main() {\n"
        + "%s"
        + "  float gray = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
        + "  float dist = length(interp_tc - vec2(0.5)) * 1.414;\n"
        + "  float lumen = 0.85 / (1.0 + exp((dist - 0.85) * 10.0)) + 0.15;\n"
        + "  gl_FragColor = vec4(vec3(gray * lumen), color.a);\n"
        + "}\n");
  }
}
