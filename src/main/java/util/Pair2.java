package util;

import app.billing.AppUtils;

/** An immutable pair of two values. */
public final class Pair2<A, B> {
    public final A first;
    public final B second;

    public Pair2(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
