package m9.mopub;

import org.appcelerator.kroll.KrollExternalModule;

/**
 * Bootstrap hook that the Kroll runtime calls to register this module's native bindings.
 */
public class M9mopubBootstrap implements KrollExternalModule {

    public void bootstrap() {
        nativeBootstrap();
    }

    private native void nativeBootstrap();
}
