/*
 * Builds a fragment shader that gives frames a sepia tone by multiplying each pixel's RGB by a
 * fixed 3x3 matrix and clamping at 1.0. The matrix entries are written as assignments at the top
 * of main. The shared template is formatted either for one external texture or for three YUV
 * planes.
 */
package app.billing;

import android.app.Activity;

import java.util.Locale;

import live.alohanow.R;

public final class SepiaEffect extends ShaderEffect {

  public SepiaEffect(float value) {
    super(value);
  }

  @Override
  public final String getLabel(Activity context) {
    return context.getString(R.string.effect_value_sepia);
  }

  @Override
  public final String buildShader(ShaderType type, int width, int height, float value) {
    float[] matrix = new float[] {
        0.3930664f, 0.3491211f, 0.27197266f,
        0.76904297f, 0.68603516f, 0.53564453f,
        0.18896484f, 0.16796875f, 0.13085938f
    };
    // GLSL indexes mat3 by column first, so matrix[0] is the column multiplied by red, and the new
    // red is 0.393 r + 0.769 g + 0.189 b.
    String script =
        "  matrix[0][0]=" + matrix[0] + ";\n" +
        "  matrix[0][1]=" + matrix[1] + ";\n" +
        "  matrix[0][2]=" + matrix[2] + ";\n" +
        "  matrix[1][0]=" + matrix[3] + ";\n" +
        "  matrix[1][1]=" + matrix[4] + ";\n" +
        "  matrix[1][2]=" + matrix[5] + ";\n" +
        "  matrix[2][0]=" + matrix[6] + ";\n" +
        "  matrix[2][1]=" + matrix[7] + ";\n" +
        "  matrix[2][2]=" + matrix[8] + ";\n";
    // The min clamp matters for bright input: white gives about 1.351, 1.203 and 0.939, which are
    // stored as 1.0, 1.0 and 0.939.
    String template =
        "%s mat3 matrix;\n"
            + "varying vec2 interp_tc;\n"
            + "void main() {\n"
            + "%s%s"
            + "  vec3 new_color = min(matrix * color.rgb, 1.0);\n"
            + "  gl_FragColor = vec4(new_color.rgb, color.a);\n"
            + "}\n";
    // OES input samples one external texture; otherwise the YUV planes are converted to RGB.
    if (ShaderType.OES.equals(type)) {
      return String.format(Locale.ENGLISH, template,
          "uniform samplerExternalOES oes_tex;\n",
          script,
          "  vec4 color = texture2D(oes_tex, interp_tc);\n");
    }
    return String.format(Locale.ENGLISH, template,
        "uniform sampler2D y_tex;\n"
            + "uniform sampler2D u_tex;\n"
            + "uniform sampler2D v_tex;\n",
        script,
        "  float y = texture2D(y_tex, interp_tc).r;\n"
            + "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n"
            + "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n"
            + "  vec4 color = vec4(y + 1.403 * v,                       y - 0.344 * u - 0.714 * v,                       y + 1.77 * u, 1);\n");
  }
}
