/*
 * Holds one int, fixed at construction and never changed.
 */
package app.billing;

public final class IntValue {
	public final int value;

	public IntValue(int i) {
		value = i;
	}
}
