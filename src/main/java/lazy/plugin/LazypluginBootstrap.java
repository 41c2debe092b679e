/*
 * Hands module bootstrapping from the Kroll runtime to a method implemented in native code.
 */
package lazy.plugin;

import org.appcelerator.kroll.KrollExternalModule;


public class LazypluginBootstrap implements KrollExternalModule {

    @Override
    public void bootstrap() {
        nativeBootstrap();
    }
    private native void nativeBootstrap();
}
