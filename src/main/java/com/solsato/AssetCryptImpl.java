package com.solsato;

import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * The app's asset crypt. The app ships no encrypted assets, so it holds none and reads none:
 * every asset is read as a plain file.
 */
public class AssetCryptImpl implements KrollAssetHelper.AssetCrypt {

	@Override
	public String readAsset(String path) {
		return null;
	}
}
