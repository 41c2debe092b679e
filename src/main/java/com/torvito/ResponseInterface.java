package com.torvito;

/**
 * Receives the result of an AdRequest, successful or failed.
 */
interface ResponseInterface {
	void onResponse(AdResult result);
}
