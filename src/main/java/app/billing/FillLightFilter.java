package app.billing;

import android.app.Activity;

import live.alohanow.R;

/**
 * Fill light: lifts the shadows more than the highlights; value is the strength (0 leaves the image unchanged).
 */
public final class FillLightFilter extends ShaderEffect {

  public FillLightFilter(float value) {
    super(value);
  }

  @Override
  public final String getLabel(Activity context) {
    return context.getString(R.string.effect_value_fillLight);
  }

  @Override
  public final String buildShader(ShaderType type, int width, int height, float value) {
    return createShaderSource(type, "varying vec2 interp_tc;\n"
        + "%s"
        + "void main() {\n"
        + "%s"
        + "  float strength = %f;\n"
        + "  gl_FragColor = vec4(pow(color.rgb, vec3(1.0 - 0.5 * strength)), color.a);\n"
        + "}\n", value);
  }
}
