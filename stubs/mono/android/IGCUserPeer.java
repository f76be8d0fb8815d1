// Stand-in for the Xamarin.Android runtime's IGCUserPeer, which these machines lack.
package mono.android;

/**
 * A Java peer of a managed object, whose references the managed garbage collector adds and clears.
 */
public interface IGCUserPeer {
    void monodroidAddReference(Object obj);
    void monodroidClearReferences();
}
