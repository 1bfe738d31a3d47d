/*
 * Declares static native entry points for license checks and a version string, implemented in
 * native code.
 */
package com.quariro.util;

public class CommonJNI {
    public static native int CheckLicenseFromFile(String szLicenseFilePath);
	public static native int CheckLicenseForAndroid(Object iQuariroLicenseContext);
	public static native String GetCryptVersion();
}
