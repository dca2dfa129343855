/*
 * Two public constant arrays of integer attribute ids, one named for theme attributes and one for
 * layout attributes.
 */
package app.ui.callbacks;

public final class AttrIds {
	public static final int[] themeAttrIds = new int[] {2130969924, 2130969925, 2130969926, 2130969927, 2130969928, 2130969929, 2130969930, 2130969931, 2130969932, 2130969933, 2130969934, 2130969935};
	 public static final int[] layoutAttrIds = new int[] {2130969028, 2130969029, 2130969636, 2130969637, 2130969638};
}
