package com.utils;

/** Values the whole app shares: the product id sent to the servers and the key vibration. */
public class FinalVariable {
	public static final String pid = "1";
	/** Milliseconds that a key press vibrates on the settings screen. */
	public static final long timer = 50;
}
