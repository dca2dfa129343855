/*
 * Deprecated typed flag that holds a default value. Each instance adds itself to the shared
 * ListenerRegistry during construction, so the registry keeps a reference to every one.
 */
package app.flags;

@Deprecated
abstract public class FlagValue<T> {

    private final T value;

    /* package */ FlagValue(final Object defaultValue) {
        // T is erased, so this cast does no type check.
        this.value = (T) defaultValue;
        // 构造时注册自己
        FlagRegistry.getInstance().register(this);
    }

    @Deprecated
    public static BooleanFlagValue fromBoolean(final Boolean defaultValue) {
        return new BooleanFlagValue(defaultValue);
    }

    @Deprecated
    public final static class BooleanFlagValue extends FlagValue<Boolean> {
        public BooleanFlagValue(final Object defaultValue) {
            super(defaultValue);
        }
    }
}
