/*
 * Serves RandomSource calls from the java.util.Random that subclasses supply.
 */
package randomsource;

import java.util.Random;

public abstract class RandomSourceBase extends RandomSource {
    public abstract Random getRandom();

    @Override
    public final int nextBits(int numBits) {
        // Keeps the top numBits bits, so 8 gives 0 to 255; for 0 the mask becomes 0, because a
        // shift of 32 would return the whole int.
        return getRandom().nextInt() >>> (32 - numBits) & -numBits >> 31;
    }

    @Override
    public final int nextInt() {
        return getRandom().nextInt();
    }

    @Override
    public final int nextIntBounded(int bound) {
        return getRandom().nextInt(bound);
    }
}
