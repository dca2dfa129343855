/*
 * Builds a colour temperature shader whose body createShaderSource fills into a template. The two
 * %s slots must supply the sampler declarations and the code that defines color.
 */
package app.billing;

import android.app.Activity;

import live.alohanow.R;

public final class TemperatureEffect extends ShaderEffect {


    public TemperatureEffect(float cur) {
        super(cur);
    }

    @Override
    public final String buildShader( ShaderType shaderType, int textureWidth, int textureHeight, float value) {
        // value in 0..1 maps to scale -1..1, so 0.5 is neutral. Red gains r(1-r)·scale and blue
        // loses b(1-b)·scale, while green gains a quarter as much only when warming; for example,
        // r = 0.5 at scale 1 becomes 0.75. If a channel rises above 1, all three are divided by
        // it, which keeps their ratio.
        return createShaderSource(shaderType, "%s float scale;" +
                        "varying vec2 interp_tc;" +
                        "void main() {\n" +

                        "%s" +
                        "scale =  %f;" +
                        "  vec3 new_color = color.rgb;" +
                        "  new_color.r = color.r + color.r * ( 1.0 - color.r) * scale;" +
                        "  new_color.b = color.b - color.b * ( 1.0 - color.b) * scale;" +
                        "  if (scale > 0.0) { \n" +
                        "    new_color.g = color.g + color.g * ( 1.0 - color.g) * scale * 0.25;" +
                        "  }" +
                        "  float max_value = max(new_color.r, max(new_color.g, new_color.b));" +
                        "  if (max_value > 1.0) { " +
                        "    new_color /= max_value;" +
                        "}" +
                        "  gl_FragColor = vec4(new_color, color.a);" +
                        "}"
                , value * 2.0f - 1.0f);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_temperature);
    }
}
