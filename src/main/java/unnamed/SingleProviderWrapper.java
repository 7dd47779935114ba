/*
 * Adapts a Provider<T> into a provider of Dagger Lazy<T>. Each get() wraps the same provider in a
 * new DoubleCheck, so each Lazy computes its value once, but separate Lazy instances do not share
 * values.
 */
package unnamed;

import javax.inject.Provider;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

public final class SingleProviderWrapper<T> implements Provider<Lazy<T>> {

    private final Provider<T> provider;

    private SingleProviderWrapper(Provider<T> provider) {
        this.provider = provider;
    }

    public static <T> Provider<Lazy<T>> of(Provider<T> provider) {
        // A null provider fails here, at creation, rather than on the first get().
        return new SingleProviderWrapper<T>(Preconditions.checkNotNull(provider));
    }

    @Override
    public Lazy<T> get() {
        return DoubleCheck.lazy(provider);
    }
}
