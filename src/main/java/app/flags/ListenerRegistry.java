/*
 * Keeps every FlagValue passed to register in an unsynchronized ArrayList, in call order and with
 * duplicates; the class has no removal method.
 */
package app.flags;

import java.util.ArrayList;

final public class ListenerRegistry {

    private final ArrayList listeners = new ArrayList();

    public ListenerRegistry() {
        new ArrayList<>();
        new ArrayList<>();
    }

    public void register(final FlagValue flagValue) {
        listeners.add(flagValue);
    }
}
