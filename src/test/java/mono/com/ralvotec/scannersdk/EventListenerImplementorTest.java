/*
 * Checks that constructing an EventListenerImplementor registers the class with
 * mono.android.Runtime under the MANAGED type name. The registration holds seven newline-separated
 * entries, as many as EventListener has methods. It also checks that the instance is activated
 * with that same name.
 */
package mono.com.ralvotec.scannersdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EventListenerImplementorTest {
    private static final String MANAGED = "Com.Ralvotec.Scannersdk.IEventListenerImplementor, ClassLibrary1";

    @Test
    public void registersItsHandlersAndActivatesItsPeer() {
        EventListenerImplementor listener = new EventListenerImplementor();

        String[] registered = mono.android.Runtime.registered.get(EventListenerImplementor.class);
        assertEquals(MANAGED, registered[0]);
        assertEquals(7, registered[1].split("\n").length);
        assertEquals(MANAGED, mono.android.TypeManager.activated.get(listener));
    }
}
