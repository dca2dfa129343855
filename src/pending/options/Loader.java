/*
 * Generic loader interface that starts a LoadTask for a given Stoppable.
 */
package options;

import resource.Resource;

public interface Loader<T> extends ImageMemoryCache<Resource<T>> {

    public LoadTask load(Stoppable stoppable);
}
