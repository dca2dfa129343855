/*
 * Generates GLSL fragment shader source for a sharpening filter in two variants. One reads an
 * external OES texture; the other reads separate Y, U and V textures and converts them to RGB. The
 * texel step sizes and the strength are baked into the source as literals rather than passed as
 * uniforms, so a new shader must be built whenever the texture size or the strength changes.
 */
package app.billing;

import android.app.Activity;

import live.alohanow.R;

public final class SharpnessEffect extends ShaderEffect {
	public SharpnessEffect(float cur) {
		super(cur);
	}

	@Override
	public final String buildShader(ShaderType shaderType, int textureWidth,
			int textureHeight, float value) {
		// Both variants sample four neighbours at offsets of (-0.5, -1), (-1, +0.5), (+1, -0.5)
		// and (+1, +0.5) texels and sum each neighbour's difference from the centre. They then
		// subtract twice the strength times that sum from the centre colour.
		if(ShaderType.OES.equals(shaderType)){
			// Width and height become step sizes through Java float division; for example, a
			// 640-wide texture gives stepsizeX = 0.0015625. value is appended through its string
			// form, so 0.5 becomes scale = 0.5, and scale 0 leaves the colour unchanged.
			return "uniform samplerExternalOES oes_tex;\n" + " float scale;\n"
				+ " float stepsizeX;\n" + " float stepsizeY;\n"

				+ "varying vec2 interp_tc;\n"

				+ "void main() {\n" + "stepsizeX = " + 1.0F / textureWidth
				+ ";\n" + "stepsizeY = " + 1.0F / textureHeight + ";\n"
				+ "scale = " + value + ";\n"

				+ "  vec3 nbr_color = vec3(0.0, 0.0, 0.0);\n"
				+ "  vec2 coord;\n"
				+ "  vec4 color = texture2D(oes_tex, interp_tc);\n"

				+

				"  coord.x = interp_tc.x - 0.5 * stepsizeX;\n"
				+ "  coord.y = interp_tc.y - stepsizeY;\n"
				+ "  nbr_color += texture2D(oes_tex, coord).rgb - color.rgb;\n"

				+

				"  coord.x = interp_tc.x - stepsizeX;\n"
				+ "  coord.y = interp_tc.y + 0.5 * stepsizeY;\n"
				+ "  nbr_color += texture2D(oes_tex, coord).rgb - color.rgb;\n"

				+

				"  coord.x = interp_tc.x + stepsizeX;\n"
				+ "  coord.y = interp_tc.y - 0.5 * stepsizeY;\n"
				+ "  nbr_color += texture2D(oes_tex, coord).rgb - color.rgb;\n"

				+

				"  coord.x = interp_tc.x + stepsizeX;\n"
				+ "  coord.y = interp_tc.y + 0.5 * stepsizeY;\n"
				+ "  nbr_color += texture2D(oes_tex, coord).rgb - color.rgb;\n"

				+

				"  gl_FragColor = vec4(color.rgb - 2.0 * scale * nbr_color, color.a);\n"
				+ "}\n";
			
		}
		// The YUV path rebuilds RGB at the centre and at each neighbour with the same
		// coefficients, so all five samples are compared in one colour space. u and v are centred
		// by subtracting 0.5.
		return "uniform sampler2D y_tex;\n" + "uniform sampler2D u_tex;\n"
				+ "uniform sampler2D v_tex;\n" + " float scale;\n"
				+ " float stepsizeX;\n" + " float stepsizeY;\n"

				+ "varying vec2 interp_tc;\n"

				+ "void main() {\n" + "stepsizeX = " + 1.0F / textureWidth
				+ ";\n" + "stepsizeY = " + 1.0F / textureHeight + ";\n"
				+ "scale = " + value + ";\n"

				+ "  vec3 nbr_color = vec3(0.0, 0.0, 0.0);\n"
				+ "  vec2 coord;\n"
				+ "  float y = texture2D(y_tex, interp_tc).r;\n"
				+ "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n"
				+ "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n"
				+ "  vec4 color = vec4(y + 1.403 * v, "
				+ "                      y - 0.344 * u - 0.714 * v, "
				+ "                      y + 1.77 * u, 1);\n"

				+

				"  coord.x = interp_tc.x - 0.5 * stepsizeX;\n"
				+ "  coord.y = interp_tc.y - stepsizeY;\n"
				+ "   y = texture2D(y_tex, coord).r;\n"
				+ "   u = texture2D(u_tex, coord).r - 0.5;\n"
				+ "   v = texture2D(v_tex, coord).r - 0.5;\n"
				+ "  vec4 color1 = vec4(y + 1.403 * v, "
				+ "                      y - 0.344 * u - 0.714 * v, "
				+ "                      y + 1.77 * u, 1);\n"
				+ "  nbr_color += color1.rgb - color.rgb;\n"

				+

				"  coord.x = interp_tc.x - stepsizeX;\n"
				+ "  coord.y = interp_tc.y + 0.5 * stepsizeY;\n"
				+ "   y = texture2D(y_tex, coord).r;\n"
				+ "   u = texture2D(u_tex, coord).r - 0.5;\n"
				+ "   v = texture2D(v_tex, coord).r - 0.5;\n"
				+ "  vec4 color2 = vec4(y + 1.403 * v, "
				+ "                      y - 0.344 * u - 0.714 * v, "
				+ "                      y + 1.77 * u, 1);\n"
				+ "  nbr_color += color2.rgb - color.rgb;\n"

				+

				"  coord.x = interp_tc.x + stepsizeX;\n"
				+ "  coord.y = interp_tc.y - 0.5 * stepsizeY;\n"
				+ "   y = texture2D(y_tex, coord).r;\n"
				+ "   u = texture2D(u_tex, coord).r - 0.5;\n"
				+ "   v = texture2D(v_tex, coord).r - 0.5;\n"
				+ "  vec4 color3 = vec4(y + 1.403 * v, "
				+ "                      y - 0.344 * u - 0.714 * v, "
				+ "                      y + 1.77 * u, 1);\n"
				+ "  nbr_color += color3.rgb - color.rgb;\n"

				+

				"  coord.x = interp_tc.x + stepsizeX;\n"
				+ "  coord.y = interp_tc.y + 0.5 * stepsizeY;\n"
				+ "   y = texture2D(y_tex, coord).r;\n"
				+ "   u = texture2D(u_tex, coord).r - 0.5;\n"
				+ "   v = texture2D(v_tex, coord).r - 0.5;\n"
				+ "  vec4 color4 = vec4(y + 1.403 * v, "
				+ "                      y - 0.344 * u - 0.714 * v, "
				+ "                      y + 1.77 * u, 1);\n"
				+ "  nbr_color += color4.rgb - color.rgb;\n"

				+

				"  gl_FragColor = vec4(color.rgb - 2.0 * scale * nbr_color, color.a);\n"
				+ "}\n";
	}

	/**
	 * The label comes from a string resource, so it follows the activity's locale.
	 */
	@Override
	public final String getLabel(Activity activity) {
		return activity.getString(R.string.effect_value_sharpness);
	}
}
