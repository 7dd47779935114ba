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

  public ProviderMap(Map<K, Provider<V>> paramMap)
  {
    // Stored as a read-only view, so getProviders() callers cannot modify it.
    this.providers = Collections.unmodifiableMap(paramMap);
  }

  public static Map providersOf(ProviderMap paramProviderMap)
  {
    return paramProviderMap.providers;
  }

  public final Map<K, Provider<V>> getProviders()
  {
    return this.providers;
  }

  public static abstract class Builder<K, V, V2>
  {
    public final LinkedHashMap<K, Provider<V>> map;

    public Builder(int paramInt)
    {
      this.map = DaggerCollections.newLinkedHashMapWithExpectedSize(paramInt);
    }

    public Builder<K, V, V2> put(K paramK, Provider<V> paramProvider)
    {
      // A repeated key replaces the earlier provider but keeps its original insertion position.
      this.map.put(Preconditions.checkNotNull(paramK, "key"), Preconditions.checkNotNull(paramProvider, "provider"));
      return this;
    }

    public Builder<K, V, V2> putAll(Provider<Map<K, V2>> paramProvider)
    {
      // Unwraps delegating providers until a ProviderMap is reached. Any other provider type fails
      // the cast below.
      if ((paramProvider instanceof DelegateFactory))
        return putAll((Provider)LibraryAccess.call(DelegateFactory.class, "getDelegate", paramProvider));
      this.map.putAll(ProviderMap.providersOf((ProviderMap)paramProvider));
      return this;
    }
  }
}
