package com.galtalin.base;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A listener of any interface that records its calls, as "method" or "method:ENUM_ARG" (an error
 * code, for example), in the order they come, and the arguments of each method's latest call.
 */
public final class ListenerRecorder {
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** The arguments of the latest call of each method. */
    public final Map<String, Object[]> lastArgs = new ConcurrentHashMap<>();

    public <T> T of(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "recorder";
            }
            StringBuilder call = new StringBuilder(method.getName());
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof Enum) {
                    call.append(':').append(arg);
                }
            }
            lastArgs.put(method.getName(), args == null ? new Object[0] : args);
            calls.add(call.toString());
            return null;
        }));
    }
}
