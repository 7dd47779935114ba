/*
 * Base for a Dagger factory that produces a Map of K to V2 from an unmodifiable view of per-key
 * providers of V; subclasses supply get(). Builder gathers providers in insertion order, rejecting
 * null keys and providers, and putAll copies another ProviderMap's providers after unwrapping any
 * DelegateFactory through LibraryAccess.call.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Provider;

import dagger.internal.DaggerCollections;
import dagger.internal.DelegateFactory;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class ProviderMap<K, V, V2>
  implements Factory<Map<K, V2>>
{
  private final Map<K, Provider<V>> providers;

  public ProviderMap(Map<K, Provider<V>> map)
  {
    this.providers = Collections.unmodifiableMap(map);
  }

  public final Map<K, Provider<V>> getProviders()
  {
    return this.providers;
  }

  public static abstract class Builder<K, V, V2>
  {
    public final LinkedHashMap<K, Provider<V>> map;

    public Builder(int size)
    {
      this.map = DaggerCollections.newLinkedHashMapWithExpectedSize(size);
    }

    public Builder<K, V, V2> put(K key, Provider<V> provider)
    {
      // A repeated key replaces the earlier provider but keeps its first insertion position.
      this.map.put(Preconditions.checkNotNull(key, "key"), Preconditions.checkNotNull(provider, "provider"));
      return this;
    }

    public Builder<K, V, V2> putAll(Provider<Map<K, V2>> mapProvider)
    {
      if (mapProvider instanceof DelegateFactory)
        return putAll((Provider)LibraryAccess.call(DelegateFactory.class, "getDelegate", mapProvider));
      // After unwrapping, the provider is cast to ProviderMap and its providers are copied.
      this.map.putAll(((ProviderMap)mapProvider).providers);
      return this;
    }
  }
}
