/*
 * Builds a GLSL fragment shader that recolors each pixel as a blend between two fixed colors,
 * chosen by the pixel's brightness. The two ARGB ints are split into 0..1 channel triples and
 * written as assignment statements at the start of main. One template is then formatted with
 * either an external-texture sampler or three YUV plane samplers, so both input kinds share the
 * same blend code.
 */
package app.billing;

import android.app.Activity;
import android.graphics.Color;

import java.util.Locale;

public final class ColorMixEffect extends ShaderEffect {

  private final String label;
  private int firstColor;
  private int secondColor;

  public ColorMixEffect(int firstColor, int secondColor, String label) {
    super(0);
    this.firstColor = firstColor;
    this.secondColor = secondColor;
    this.label = label;
  }

  @Override
  public final String getLabel(Activity context) {
    return label;
  }

  @Override
  public final String buildShader(ShaderType type, int width, int height, float value) {
    // Each channel is scaled from 0..255 to 0..1, so a red of 255 becomes 1.0 and 128 becomes
    // about 0.502.
    float[] first = new float[]{
        Color.red(firstColor) / 255f,
        Color.green(firstColor) / 255f,
        Color.blue(firstColor) / 255f
    };
    float[] second = new float[]{
        Color.red(secondColor) / 255f,
        Color.green(secondColor) / 255f,
        Color.blue(secondColor) / 255f
    };
    String script =
        "first[0] = " + first[0] + ";\n" +
        "first[1] = " + first[1] + ";\n" +
        "first[2] = " + first[2] + ";\n" +
        "second[0] = " + second[0] + ";\n" +
        "second[1] = " + second[1] + ";\n" +
        "second[2] = " + second[2] + ";\n";
    // energy is the channel average. A mid gray of 0.5 per channel gives energy near 0.5 and an
    // even mix, black gives first alone, and white gives very nearly second.
    String template =
        "%s vec3 first;\n"
            + " vec3 second;\n"
            + "varying vec2 interp_tc;\n"
            + "void main() {\n"
            + "%s%s"
            + "  float energy = (color.r + color.g + color.b) * 0.3333;\n"
            + "  vec3 new_color = (1.0 - energy) * first + energy * second;\n"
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
