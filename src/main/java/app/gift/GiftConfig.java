/*
 * Holds the base URL that GiftUrls puts in front of gift image and video paths.
 */
package app.gift;

public final class GiftConfig {
    public static String baseUrl = null;
}
