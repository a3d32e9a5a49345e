/*
 * Supplies a new single-thread executor whose thread comes from AssetPackThreadFactory,
 * registering each one with ExecutorTracker before returning it.
 */
package app.bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import support.ExecutorTracker;
import support.Provider;

public final class AssetPackExecutorProvider implements Provider {
    @Override
    public final Object get() {
        ExecutorService service = Executors.newSingleThreadExecutor(AssetPackThreadFactory.INSTANCE);
        ExecutorTracker.track(service);
        return service;
    }
}
