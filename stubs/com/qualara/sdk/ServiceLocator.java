// Stand-in for the rest of the Rhythm SDK (an ad service, not rebuilt): the members its bundled pieces call.
package com.qualara.sdk;

import java.util.HashMap;
import java.util.Map;

/** One shared instance per class, made on first request. */
public final class ServiceLocator {
    public static final ServiceLocator instance = new ServiceLocator();

    private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    public synchronized <T> T get(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            try {
                service = type.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot make " + type.getName(), e);
            }
            services.put(type, service);
        }
        return type.cast(service);
    }
}
