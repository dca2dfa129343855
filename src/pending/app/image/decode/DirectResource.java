/*
 * Wraps one non-null value as a resource that reports size 1 and its runtime class, and does
 * nothing on release.
 */
package app.image.decode;

import resource.Resource;

public class DirectResource<T> implements Resource<T> {
    protected final T value;

    public DirectResource(T value) {
        if (value == null) {
            throw new NullPointerException("Argument must not be null");
        }
        this.value = value;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public final Class<T> getResourceClass() {
        // The class comes from the value's runtime type, so a subtype value reports the subtype.
        return (Class<T>) value.getClass();
    }

    @Override
    public final T get() {
        return value;
    }

    @Override
    public final void release() {
    }
}
