/*
 * Builds a fixed blue-tint shader in OES and YUV variants: each pixel is reduced to a weighted
 * brightness and blended 80/20 with the tint colour. The constructor passes strength 0 and
 * buildShader ignores value, so the effect has no adjustable strength.
 */
package app.billing;

import android.app.Activity;
import android.graphics.Color;

import java.util.Locale;

import live.alohanow.R;

public final class TintEffect  extends ShaderEffect {

    public TintEffect() {
        super(0.0f);
    }

    @Override
    public final String buildShader(ShaderType shaderType, int textureWidth, int textureHeight, float value) {
        // Brightness weights for red, green and blue. They sum to 0.99, so pure white averages
        // 0.99 rather than 1.
        float[] colorRatio = new float[3];
        colorRatio[0] = 0.21F;
        colorRatio[1] = 0.71F;
        colorRatio[2] = 0.07F;
        int tintColor = Color.BLUE;
        float[] tint = new float[3];
        // Color.BLUE splits into 0, 0 and 255, which gives a tint of (0.0, 0.0, 1.0).
        tint[0] = Color.red(tintColor) / 255.0f;
        tint[1] = Color.green(tintColor) / 255.0f;
        tint[2] = Color.blue(tintColor) / 255.0f;
        // Floats are joined by Java string concatenation, which always uses a dot as the decimal
        // mark, so the GLSL literals parse in any locale.
        String values = "color_ratio[0] = " + colorRatio[0] + ";\n" + "color_ratio[1] = " + colorRatio[1] + ";\n" + "color_ratio[2] = " + colorRatio[2] + ";\n" +
                "tint[0] = " + tint[0] + ";\n" + "tint[1] = " + tint[1] + ";\n" + "tint[2] = " + tint[2] + ";\n";
        // Worked example: an average of 0.5 gives 0.8 * 0.5 + 0.2 * (0, 0, 1) = (0.4, 0.4, 0.6),
        // and min caps each channel at 1.
        if (ShaderType.OES.equals(shaderType)) {
            return String.format(Locale.ENGLISH,
                            "%s vec3 tint;\n" +
                            " vec3 color_ratio;\n" +
                            "varying vec2 interp_tc;\n" +
                            "void main() {\n" +
                            "%s" +
                            "%s" +
                            "  float avg_color = dot(color_ratio, color.rgb);\n" +
                            "  vec3 new_color = min(0.8 * avg_color + 0.2 * tint, 1.0);\n" +
                            "  gl_FragColor = vec4(new_color.rgb, color.a);\n" +
                            "}\n",
                            "uniform samplerExternalOES oes_tex;\n",
                            "  vec4 color = texture2D(oes_tex, interp_tc);\n",
                            values);
        }
        // The YUV variant differs only in its samplers and in converting the Y, U and V samples to
        // RGB before the shared blend.
        return String.format(Locale.ENGLISH,
                        "%s vec3 tint;\n" +
                        " vec3 color_ratio;\n" +
                        "varying vec2 interp_tc;\n" +
                        "void main() {\n" +
                        "%s" +
                        "%s" +
                        "  float avg_color = dot(color_ratio, color.rgb);\n" +
                        "  vec3 new_color = min(0.8 * avg_color + 0.2 * tint, 1.0);\n" +
                        "  gl_FragColor = vec4(new_color.rgb, color.a);\n" +
                        "}\n",
                        "uniform sampler2D y_tex;\n" + "uniform sampler2D u_tex;\n" + "uniform sampler2D v_tex;\n",
                        "  float y = texture2D(y_tex, interp_tc).r;\n" +
                        "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n" +
                        "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n" +
                        "  vec4 color = vec4(y + 1.403 * v, " +
                        "                      y - 0.344 * u - 0.714 * v, " +
                        "                      y + 1.77 * u, 1);\n",
                        values);
    }

    @Override
    public final String getLabel( Activity activity) {
        return activity.getString(R.string.effect_value_tint);
    }
}
