/*
 * Plain mutable record of prompt fields, with no logic or checks.
 */
package app.effect;

public final class PromptRecord {

	public long timestamp;
	public String name;
	public int level;
	public String summary;
	public int count;
	public String link;
	public String thumbnailUrl;
	public String[] tags;
}
