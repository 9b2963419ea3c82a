/*
 * A process-wide map from a service interface to its one implementation. The map is concurrent, so
 * modules can register while other threads look services up.
 */
package com.tencent.klevin.base.router;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the SDK services by their interface. The modules register them when the SDK init loads
 * them; a service whose module is absent resolves to null.
 */
public final class ServiceRouter {

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ServiceRouter() {
    }

    /**
     * The instance is created on first use of getInstance, and the JVM's class initialization
     * makes this thread-safe.
     */
    private static class Holder {
        private static final ServiceRouter instance = new ServiceRouter();
    }

    public static ServiceRouter getInstance() {
        return Holder.instance;
    }

    /**
     * A later registration for the same interface replaces the earlier one; a null service throws,
     * because ConcurrentHashMap rejects null values.
     */
    public <T> void register(Class<T> clazz, T service) {
        services.put(clazz, service);
    }

    public <T> T getService(Class<T> clazz) {
        // Casting null gives null, so an unregistered interface simply resolves to null.
        return clazz.cast(services.get(clazz));
    }
}
