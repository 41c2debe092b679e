/*
 * Titanium external-module bootstrap that hands bootstrapping to the native method
 * nativeBootstrap, which is implemented outside Java.
 */
package m9.torvito;

import org.appcelerator.kroll.KrollExternalModule;

public class M9appziloBootstrap implements KrollExternalModule {

    @Override
    public void bootstrap() {
        nativeBootstrap();
    }

    private native void nativeBootstrap();
}
