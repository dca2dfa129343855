/*
 * Pass-through effect whose shader writes the sampled color straight to the output, so frames look
 * unchanged. Its label comes from a string resource and its value is fixed at 0.
 */
package app.billing;

import android.app.Activity;

import live.alohanow.R;

public final class NoEffect extends ShaderEffect {

  public NoEffect() {
    super(0);
  }

  @Override
  public final String getLabel(Activity context) {
    return context.getString(R.string.effect_value_no_effect);
  }

  @Override
  public final String buildShader(ShaderType type, int width, int height, float value) {
    return buildShaderSource(type,
        "varying vec2 interp_tc;\n"
            + "%s"
            + "void main() {\n"
            + "%s"
            + "  gl_FragColor = color;\n"
            + "}\n");
  }
}
