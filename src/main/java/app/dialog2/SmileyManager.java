/*
 * Converts smiley text codes into images or emoji. The codes come from the default_smiley_texts
 * string array and line up by index with smileyDrawables, while smileyCodePoints ties each code to
 * an emoji code point. A single lazily created instance, built with the first context it receives,
 * holds a text-to-drawable map and one alternation regex. toSpannable and addImageSpans use these
 * to attach ImageSpans, and replaceWithEmoji rewrites the codes as emoji characters.
 */
package app.dialog2;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import live.alohanow.R;

public final class SmileyManager {
	/**
	 * Index i pairs with smileyDrawables[i]; the constructor rejects arrays of differing lengths.
	 */
	private final String[] smileyTexts;
	private final HashMap<String, Integer> textToResId;
	private final Pattern pattern;

	public final String getSmileyText(final int position) {
		return smileyTexts[position];
	}

	/**
	 * The order must match the string array order, since entries are paired by position.
	 */
	public final static int[] smileyDrawables = new int[] {
		R.drawable.yemo01_kiss,
		R.drawable.yemo02_contempt,
		R.drawable.yemo03_proud,
		R.drawable.yemo04_angry,
		R.drawable.yemo05_laugh,
		R.drawable.yemo06_surprise,
		R.drawable.yemo07_dizzy,
		R.drawable.yemo08_happy,
		R.drawable.yemo09_sweat,
		R.drawable.yemo10_what,
		R.drawable.yemo11_cry,
		R.drawable.yemo12_smile,
		R.drawable.yemo13_shutup,
		R.drawable.yemo14_depressed,
		R.drawable.yemo15_ruffle,
		R.drawable.yemo16_sleep,
		R.drawable.yemo17_money,
		R.drawable.yemo18_love,
		R.drawable.yemo19_heart,
		R.drawable.yemo20_heartbreak,
		R.drawable.yemo21_darkclouds,
		R.drawable.yemo22_rose,
		R.drawable.yemo23_star,
		R.drawable.yemo24_watermelon,
		R.drawable.yemo25_bubble,
		R.drawable.yemo26_crown,
		R.drawable.yemo27_stool,
		R.drawable.yemo28_knife,
		R.drawable.yemo29_ghost,
		R.drawable.yemo30_bomb,
		R.drawable.yemo31_skull,
		R.drawable.yemo32_snowflake,
		R.drawable.yemo33_sun,
		R.drawable.yemo34_rainbow,
		R.drawable.yemo35_night,
		R.drawable.yemo36_cloud,
		R.drawable.yemo37,
		R.drawable.yemo38,
		R.drawable.yemo39,
		R.drawable.yemo40,
		R.drawable.yemo41,
		R.drawable.yemo42,
		R.drawable.yemo43,
		R.drawable.yemo44,
		R.drawable.yemo45,
		R.drawable.yemo46,
		R.drawable.yemo47,
		R.drawable.yemo48,
		R.drawable.yemo49,
		R.drawable.yemo50,
		R.drawable.yemo51,
		R.drawable.yemo52,
		R.drawable.yemo53,
		R.drawable.yemo54,
		R.drawable.yemo55,
		R.drawable.yemo56,
		R.drawable.yemo57,
		R.drawable.yemo58,
		R.drawable.yemo59,
		R.drawable.yemo60,
		R.drawable.yemo61,
		R.drawable.yemo62,
		R.drawable.yemo63,
		R.drawable.yemo64,
		R.drawable.yemo65,
		R.drawable.yemo66,
		R.drawable.yemo67,
		R.drawable.yemo68,
		R.drawable.yemo69,
		R.drawable.yemo70,
		R.drawable.yemo71,
		R.drawable.yemo72,
		R.drawable.yemo73,
		R.drawable.yemo74,
		R.drawable.yemo75,
		R.drawable.yemo76,
		R.drawable.yemo77,
		R.drawable.yemo78,
		R.drawable.yemo79,
		R.drawable.yemo80,
		R.drawable.yemo81,
		R.drawable.yemo82,
		R.drawable.yemo83,
		R.drawable.yemo84,
		R.drawable.yemo85,
		R.drawable.yemo86,
		R.drawable.yemo87,
		R.drawable.yemo88,
		R.drawable.yemo89,
		R.drawable.yemo90,
		R.drawable.yemo91,
		R.drawable.yemo92,
		R.drawable.yemo93,
		R.drawable.yemo94,
		R.drawable.yemo95,
		R.drawable.yemo96,
		R.drawable.yemo97,
		R.drawable.yemo98,
		R.drawable.yemo99,
		R.drawable.yemo100,
		R.drawable.yemo101,
		R.drawable.yemo102,
		R.drawable.yemo103,
		R.drawable.yemo104,
		R.drawable.yemo105,
		R.drawable.yemo106,
		R.drawable.yemo107,
		R.drawable.yemo108,
	};
	// pairs of (1-based smiley text index, emoji code point)
	private static final int[] smileyCodePoints = new int[] {
		1, 0x1F61A,
		2, 0x1f612,
		3, 0x1F60E,
		4, 0x1f620,
		5, 0x1F606,
		6, 0x1F62F,
		7, 0x1F635,
		8, 0x1F603,
		9, 0x1F613,
		10, 0x1F615,
		11, 0x1F622,
		12, 0x1F642,
		13, 0x1F637,
		14, 0x1F61F,
		15, 0x1F621,
		16, 0x1F62A,
		17, 0x1F911,
		18, 0x1F60D,
		19, 0x2764,
		20, 0x1f494,
		21, 0x26C5,
		22, 0x1F33A,
		23, 0x2728,
		24, 0x1f349,
		25, 0x1F4A7,
		26, 0x1F451,
		27, 0x1F4A9,
		28, 0x1f52a,
		29, 0x1f47b,
		30, 0x1f4a3,
		31, 0x1f480,
		32, 0x2744,
		33, 0x2600,
		34, 0x1F308,
		35, 0x1F303,
		36, 0x2601,
		37, 0x1f632,
		38, 0x1f606,
		39, 0x1f631,
		40, 0x1f60f,
		41, 0x1f60c,
		42, 0x1f60b,
		43, 0x1f609,
		44, 0x1F614,
		45, 0x1f389,
		46, 0x1F604,
		47, 0x1F625,
		48, 0x1f61c,
		49, 0x1F915,
		50, 0x1F917,
		51, 0x1F914,
		52, 0x270c,
		53, 0x1F44C,
		54, 0x1F44D,
		55, 0x1F44E,
		56, 0x1F44B,
		57, 0x1F44A,
		58, 0x270A,
		59, 0x1F449,
		60, 0x1F4AA,
		61, 0x1F64C,
		62, 0x1f918,
		63, 0x2615,
		64, 0x1F36D,
		65, 0x1F36C,
		66, 0x1F36E,
		67, 0x1F36A,
		68, 0x1F369,
		69, 0x1F370,
		70, 0x1F368,
		71, 0x1F377,
		72, 0x1F379,
		73, 0x1F376,
		74, 0x1F37B,
		75, 0x1F37A,
		76, 0x1f357,
		77, 0x1F381,
		78, 0x1F382,
		79, 0x1F339,
		80, 0x1F490,
		81, 0x1F33C,
		82, 0x1F337,
		83, 0x1F48E,
		84, 0x1F48D,
		85, 0x1F49F,
		86, 0x1F49D,
		87, 0x1F493,
		88, 0x1F380,
		89, 0x1F45B,
		90, 0x1F6CD,
		91, 0x1F48C,
		92, 0x2603,
		93, 0x1F497,
		94, 0x1F431,
		95, 0x1F430,
		96, 0x1F476,
		97, 0x1F638,
		98, 0x1F63A,
		99, 0x1F423,
		100, 0x1F43B,
		101, 0x1F438,
		102, 0x1F419,
		103, 0x26C4,
		104, 0x1F390,
		105, 0x1F56F,
		106, 0x1F37C,
		107, 0x1F37E,
		108, 0x1F4BF
	};

	/**
	 * For each pair i, smileyCodePoints[2i] is a 1-based index into smileyTexts and
	 * smileyCodePoints[2i+1] is the code point. For example, i = 0 reads entry 1, so the key is
	 * smileyTexts[0], and 0x1F61A, being above U+FFFF, becomes a two-char surrogate pair. Codes
	 * are replaced in table order, so where one code contains another, whichever comes first in
	 * the table wins.
	 */
	public static String replaceWithEmoji(final Context context, final String code) {
		try {
			StringBuilder sb = new StringBuilder(code);
			// Creates the shared instance here too, so this method works before getInstance has
			// been called.
			if (instance == null) {
				instance = new SmileyManager(context);
			}
			final String[] smileyCodes = instance.smileyTexts;
			for (int i = 0; i < smileyDrawables.length; i++) {
				final String key = smileyCodes[smileyCodePoints[i * 2] - 1];
				final String emoji = new String(Character.toChars(smileyCodePoints[i * 2 + 1]));
				int start = sb.indexOf(key);
				while (start != -1) {
					sb.replace(start, start + key.length(), emoji);
					// The search resumes after the inserted emoji, so the replacement text is
					// never rescanned.
					start = sb.indexOf(key, start + emoji.length());
				}
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after any exception, such as a null code or a constructor failure; the input is
		// returned unchanged and any partial replacements are discarded.
		return code;
	}

	/**
	 * Throws IllegalStateException when the text array and the drawable table differ in length;
	 * getInstance does not catch it.
	 */
	private SmileyManager(Context context) {
		this.context = context;
		smileyTexts = context.getResources().getStringArray(R.array.default_smiley_texts);
		if (smileyDrawables.length != smileyTexts.length) {
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		}
		final int count = smileyTexts.length;
		// Duplicate texts keep the drawable of their last occurrence.
		final HashMap<String, Integer> textToResId = new HashMap<>(count);
		for (int i = 0; i < count; i++) {
			textToResId.put(smileyTexts[i], smileyDrawables[i]);
		}
		this.textToResId = textToResId;
		// Build a regex that looks like (:-)|:-(|...), but escaping the smilies properly so they will be interpreted literally by the regex matcher.
		final StringBuilder patternString = new StringBuilder(smileyTexts.length * 3);
		patternString.append('(');
		// Each text is quoted literally, and the alternation is tried left to right at each
		// position. A text that is a prefix of a later one therefore matches first, and the longer
		// one never gets its own image.
		for (final String s : smileyTexts) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Replace the extra '|' with a ')'
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		// Example: texts a and b give the pattern (\Qa\E|\Qb\E) once the trailing bar has been
		// swapped for the closing parenthesis.
		pattern = Pattern.compile(patternString.toString());
	}
	private static SmileyManager instance;
	/**
	 * Holds the context of whichever caller first created the instance; every ImageSpan is built
	 * with it.
	 */
	private final Context context;

	/**
	 * Later calls ignore their context argument and return the existing instance.
	 */
	public static SmileyManager getInstance(final Context context) {
		if (instance != null) {
			return instance;
		}
		if (instance == null) {
			instance = new SmileyManager(context);
		}
		return instance;
	}

	// Returns a copy of the text with smiley image spans; addImageSpans applies them to the given Spannable in place
	public final SpannableStringBuilder toSpannable(final CharSequence text) {
		// Matching runs on the original text, whose offsets equal the copy's, so each span lands
		// on the same characters in the copy.
		final SpannableStringBuilder builder = new SpannableStringBuilder(text);
		final Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			final String matchedString = matcher.group();
			// Every match is one of smileyTexts, so the map lookup always finds a value to unbox.
			final int resId = textToResId.get(matchedString);
			builder.setSpan(
				new ImageSpan(context, resId),
				matcher.start(),
				matcher.end(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * Spans set before an IndexOutOfBoundsException stay in place; the exception is only printed.
	 */
	public final void addImageSpans(final Spannable spannable) {
		try{
			final Matcher matcher = pattern.matcher(spannable);
			while (matcher.find()) {
				final int resId = textToResId.get(matcher.group());
				spannable.setSpan(
					new ImageSpan(context, resId),
					matcher.start(),
					matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}catch(IndexOutOfBoundsException iobe){
			iobe.printStackTrace();
		}
	}

}
