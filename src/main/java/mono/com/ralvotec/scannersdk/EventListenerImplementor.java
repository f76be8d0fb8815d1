/*
 * Connects a Java scanner event listener to managed .NET code under Mono, passing each callback's
 * arguments unchanged to a private native method that the runtime binds to a managed handler.
 * Loading the class registers those bindings, and the constructor creates the matching managed
 * peer.
 */
package mono.com.ralvotec.scannersdk;

public class EventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.ralvotec.scannersdk.EventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry names a native method, its JNI signature, and the managed
		// handler getter that implements it.
		__md_methods = 
			"n_onConnect:()V:GetOnConnectHandler:Com.Ralvotec.Scannersdk.IEventListenerInvoker, ClassLibrary1\n" +
			"n_onDisconnect:()V:GetOnDisconnectHandler:Com.Ralvotec.Scannersdk.IEventListenerInvoker, ClassLibrary1\n" +
			"n_onImgBuffer:([BI)V:GetOnImgBuffer_arrayBIHandler:Com.Ralvotec.Scannersdk.IEventListenerInvoker, ClassLibrary1\n" +
			"n_onReadData:(Lcom/ralvotec/scannersdk/BarcodeData;)V:GetOnReadData_Lcom_ralvotec_scannersdk_BarcodeData_Handler:Com.Ralvotec.Scannersdk.IEventListenerInvoker, ClassLibrary1\n" +
			"n_onStart:()V:GetOnStartHandler:Com.Ralvotec.Scannersdk.IEventListenerInvoker, ClassLibrary1\n" +
			"n_onStop:()V:GetOnStopHandler:Com.Ralvotec.Scannersdk.IEventListenerInvoker, ClassLibrary1\n" +
			"n_onTimeout:()V:GetOnTimeoutHandler:Com.Ralvotec.Scannersdk.IEventListenerInvoker, ClassLibrary1\n" +
			"";
		// Runs once at class load, so the native methods are bound before any callback can run.
		mono.android.Runtime.register ("Com.Ralvotec.Scannersdk.IEventListenerImplementor, ClassLibrary1", EventListenerImplementor.class, __md_methods);
	}


	public EventListenerImplementor ()
	{
		super ();
		// Only an exact instance activates its managed peer here; subclasses skip this step.
		if (getClass () == EventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Ralvotec.Scannersdk.IEventListenerImplementor, ClassLibrary1", "", this, new java.lang.Object[] {  });
	}


	public void onConnect ()
	{
		n_onConnect ();
	}

	private native void n_onConnect ();


	public void onDisconnect ()
	{
		n_onDisconnect ();
	}

	private native void n_onDisconnect ();


	/**
	 * Arguments pass through with no null or range checks.
	 */
	public void onImgBuffer (byte[] buffer, int type)
	{
		n_onImgBuffer (buffer, type);
	}

	private native void n_onImgBuffer (byte[] buffer, int type);


	public void onReadData (com.ralvotec.scannersdk.BarcodeData data)
	{
		n_onReadData (data);
	}

	private native void n_onReadData (com.ralvotec.scannersdk.BarcodeData data);


	public void onStart ()
	{
		n_onStart ();
	}

	private native void n_onStart ();


	public void onStop ()
	{
		n_onStop ();
	}

	private native void n_onStop ();


	public void onTimeout ()
	{
		n_onTimeout ();
	}

	private native void n_onTimeout ();

	/**
	 * Created on the first added reference; holds strong references so listed objects stay
	 * reachable from Java.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Releases the held objects but keeps the list; before any add it does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
