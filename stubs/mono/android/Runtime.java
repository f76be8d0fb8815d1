// Stand-in for the Xamarin.Android runtime's Runtime, which these machines lack.
package mono.android;

import java.util.HashMap;
import java.util.Map;

/**
 * The real runtime binds each class's native methods to their managed handlers. This one only
 * keeps what it is handed: for each class, its managed type name and its method table.
 */
public class Runtime {
    public static final Map<Class<?>, String[]> registered = new HashMap<Class<?>, String[]>();

    public static void register(String managedType, Class<?> type, String methods) {
        registered.put(type, new String[] {managedType, methods});
    }
}
