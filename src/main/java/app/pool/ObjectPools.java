/*
 * Builds androidx Pools that create objects on demand. FactoryPool wraps a delegate pool: on
 * acquire it uses a Factory when the delegate is empty, and on release it runs a Resetter before
 * handing the object back to the delegate. For Poolable objects it also sets the ReleaseGuard
 * flag, false on acquire and true on release. createPool and createThreadSafePool use a no-op
 * resetter over SimplePool or SynchronizedPool, while list pools clear each list on release.
 */
package app.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public final class ObjectPools {

    public interface Poolable {
        ReleaseGuard getReleaser();
    }

    public interface Factory<T> {
        T create();
    }

    /**
     * Runs on every release, before the delegate decides whether to keep the object.
     */
    public interface Resetter<T> {
        void reset(T object);
    }

    private static final class FactoryPool<T> implements Pools.Pool<T> {

        private final Pools.Pool<T> delegate;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        FactoryPool(Pools.Pool<T> delegatePool, Factory<T> objectFactory, Resetter<T> objectResetter) {
            this.delegate = delegatePool;
            this.factory = objectFactory;
            this.resetter = objectResetter;
        }

        @Override
        public T acquire() {
            Object result = this.delegate.acquire();
            // The delegate returns null when it holds nothing; a new object is then made, so
            // acquire gives null only if the factory does.
            if (result == null) {
                result = (T) this.factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    String msg = "Created new " + String.valueOf(((T) result).getClass());
                }
            }
            // A reacquired Poolable starts out unreleased, so its ReleaseGuard.release no longer
            // throws.
            if (result instanceof Poolable) {
                ((Poolable) result).getReleaser().setReleased(false);
            }
            return (T) result;
        }

        @Override
        public boolean release(T instance) {
            // Marked as released before the reset, so any later release through the guard throws.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getReleaser().setReleased(true);
            }

            // The reset runs even when the delegate then refuses the object because it is full
            // (release returns false). SimplePool also throws IllegalStateException for an
            // instance that is already pooled.
            this.resetter.reset(instance);
            return this.delegate.release(instance);
        }
    }

    /**
     * SimplePool is not synchronized, so a pool from here must be used from one thread.
     */
    public static <T extends Poolable> Pools.Pool<T> createPool(int maxPoolSize, final Factory<T> factory) {
        return ObjectPools.withNoOpResetter(new Pools.SimplePool<T>(maxPoolSize), factory);
    }

    /**
     * SynchronizedPool locks only the delegate's acquire and release; the factory and resetter run
     * outside that lock.
     */
    public static <T extends Poolable> Pools.Pool<T> createThreadSafePool(int maxPoolSize, final Factory<T> factory) {
        return ObjectPools.withNoOpResetter(new Pools.SynchronizedPool<T>(maxPoolSize), factory);
    }

    /**
     * Lists are new ArrayLists, cleared on release before they are kept, over a synchronized
     * delegate.
     */
    public static <T> Pools.Pool<List<T>> createListPool(int maxPoolSize) {
        return ObjectPools.newFactoryPool(new Pools.SynchronizedPool<List<T>>(maxPoolSize), new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<>();
            }
        }, new Resetter<List<T>>() {
            @Override
            public void reset(List<T> object) {
                ((List) object).clear();
            }
        });
    }

    /**
     * Keeps up to 20 spare lists; lists released beyond that are dropped.
     */
    public static <T> Pools.Pool<List<T>> createDefaultListPool() {
        return createListPool(20);
    }

    private static <T extends Poolable> Pools.Pool<T> withNoOpResetter(Pools.Pool<T> pool, Factory<T> factory) {
        return newFactoryPool(pool, factory, defaultResetter());
    }

    private static <T> Pools.Pool<T> newFactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new FactoryPool(pool, factory, resetter);
    }

    private static <T> Resetter<T> defaultResetter() {
        // One shared no-op instance serves every type because reset ignores its argument, so the
        // unchecked cast cannot fail when reset runs.
        return (Resetter<T>) noOpResetter;
    }

    private static final Resetter<Object> noOpResetter = new Resetter<Object>() {
        public void reset(Object o) {
            // no op
        }
    };
}
