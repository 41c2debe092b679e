// Stand-in for the Titanium SDK's KrollAssetHelper: holds the app's asset crypt, through which
// the runtime would read the app's script assets.
package org.appcelerator.kroll.util;

public class KrollAssetHelper {

	public interface AssetCrypt {
		String readAsset(String path);
	}

	private static AssetCrypt assetCrypt;

	public static void setAssetCrypt(AssetCrypt crypt) {
		assetCrypt = crypt;
	}

	public static AssetCrypt getAssetCrypt() {
		return assetCrypt;
	}
}
