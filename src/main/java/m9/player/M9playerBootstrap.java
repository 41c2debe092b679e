/*
 * Forwards the player module's Kroll bootstrap call to native nativeBootstrap.
 */
package m9.player;

import org.appcelerator.kroll.KrollExternalModule;

public class M9playerBootstrap implements KrollExternalModule {

	public void bootstrap() {
		nativeBootstrap();
	}
	
	private native void nativeBootstrap();
}
