package com.mumayi.down.util;

/**
 * Replacement for the download library's size formatting.
 */
public final class ComputationalUtil {

	/** Bytes as kilobytes below one megabyte, else as megabytes, with two decimals: "200.00K". */
	public static String compuKOrM(long bytes) {
		if (bytes < 1024 * 1024)
			return String.format("%.2fK", bytes / 1024.0);
		return String.format("%.2fM", bytes / (1024.0 * 1024.0));
	}
}
