/*
 * Wraps a javax.inject Provider so it runs at most once and its result is cached, with
 * double-checked locking on volatile fields. A private sentinel marks "not yet computed", so a
 * cached null still counts as computed.
 */
package unnamed;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

public final class LazyProvider<T> implements Provider<T> {

    private static final Object SENTINEL = new Object();
    private volatile Object value = SENTINEL;
    private volatile Provider<T> provider;

    private LazyProvider(final Provider<T> provider) {
        this.provider = provider;
    }

    @SuppressWarnings("unchecked")
    public static <P extends Provider<T>, T> Provider<T> lazy(final P provider) {
        // Providers that already cache, this class or Dagger's DoubleCheck, are returned as they
        // are; a null provider fails in checkNotNull.
        if (provider instanceof LazyProvider || provider instanceof DoubleCheck) {
            return provider;
        }
        return new LazyProvider<>(Preconditions.checkNotNull(provider));
    }

    // caches the first value and then drops the wrapped provider
    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        Object result = value;
        if (result == SENTINEL) {
            synchronized (this) {
                Provider<T> current = provider;
                // A null provider means another thread finished while this one waited for the
                // lock, so its stored value is read.
                if (current == null) {
                    result = value;
                } else {
                    result = current.get();
                    value = result;
                    provider = null;
                }
            }
        }
        return (T) result;
    }

}
