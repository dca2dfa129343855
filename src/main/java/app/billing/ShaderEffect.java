package app.billing;

import android.app.Activity;

import java.util.Locale;

/**
 * A fragment-shader image effect for the video renderer. Subclasses write the shader body for an
 * input type; the sampler declarations and the line that reads "color" are filled in here.
 */
public abstract class ShaderEffect {

  /**
   * OES reads one external texture, YUV reads the three planes and converts them to RGB.
   */
  public enum ShaderType {
    OES, YUV
  }

  private final float value;

  protected ShaderEffect(float value) {
    this.value = value;
  }

  public abstract String getLabel(Activity activity);

  public abstract String buildShader(ShaderType type, int width, int height, float value);

  /**
   * Full fragment shader for the renderer's external (OES) texture at the given size.
   */
  public String buildShaderSource(int width, int height) {
    return "#extension GL_OES_EGL_image_external : require\n"
        + "precision mediump float;\n"
        + buildShader(ShaderType.OES, width, height, value);
  }

  /**
   * Fills the two %s of the template: sampler declarations, then the line that sets color.
   */
  protected static String buildShaderSource(ShaderType type, String template) {
    return String.format(Locale.ENGLISH, template, samplerSource(type), colorSource(type));
  }

  /**
   * Like buildShaderSource, with a third slot %f for the value.
   */
  protected static String createShaderSource(ShaderType type, String template, float value) {
    return String.format(Locale.ENGLISH, template, samplerSource(type), colorSource(type), value);
  }

  private static String samplerSource(ShaderType type) {
    if (ShaderType.OES.equals(type)) {
      return "uniform samplerExternalOES oes_tex;\n";
    }
    return "uniform sampler2D y_tex;\n"
        + "uniform sampler2D u_tex;\n"
        + "uniform sampler2D v_tex;\n";
  }

  private static String colorSource(ShaderType type) {
    if (ShaderType.OES.equals(type)) {
      return "  vec4 color = texture2D(oes_tex, interp_tc);\n";
    }
    return "  float y = texture2D(y_tex, interp_tc).r;\n"
        + "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n"
        + "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n"
        + "  vec4 color = vec4(y + 1.403 * v,                       y - 0.344 * u - 0.714 * v,                       y + 1.77 * u, 1);\n";
  }
}
