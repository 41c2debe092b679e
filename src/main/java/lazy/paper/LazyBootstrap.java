package lazy.paper;

import org.appcelerator.kroll.KrollExternalModule;

public class LazyBootstrap implements KrollExternalModule
{
	/**
	 * All setup happens in native code; the class must stay loadable by the runtime, which
	 * receives it from SolsatoApplication under the id lazy.paper.
	 */
	public void bootstrap() { nativeBootstrap(); }

	private native void nativeBootstrap();
}
