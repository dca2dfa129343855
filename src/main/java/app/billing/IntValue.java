package app.billing;

/**
 * Immutable holder for one int, set once in the constructor.
 */
public final class IntValue {
	public final int v;

	public IntValue(int i) {
		v = i;
	}
}
