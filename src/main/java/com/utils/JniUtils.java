package com.utils;

/** The request key comes from the native library jnikey. */
public class JniUtils {
	static {
		System.loadLibrary("jnikey");
	}

	public static native String getkey();
}
