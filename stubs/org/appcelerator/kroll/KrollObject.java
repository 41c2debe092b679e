// Stand-in for the Titanium SDK's KrollObject: the script-side object behind a proxy, handed back
// as "this" to JavaScript callbacks.
package org.appcelerator.kroll;

public class KrollObject {
}
