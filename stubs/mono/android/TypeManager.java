// Stand-in for the Xamarin.Android runtime's TypeManager, which these machines lack.
package mono.android;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The real runtime creates the managed object behind a Java peer. This one only keeps each peer
 * it activated, with its managed type name.
 */
public class TypeManager {
    public static final Map<Object, String> activated = new IdentityHashMap<Object, String>();

    public static void Activate(String managedType, String signature, Object peer, Object[] args) {
        activated.put(peer, managedType);
    }
}
