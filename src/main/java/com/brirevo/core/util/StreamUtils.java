/*
 * Reads an InputStream to its end in 4096-byte chunks and returns the bytes as a String in the
 * platform default charset. The stream is closed even if a read throws.
 */
package com.brirevo.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Convenience class to handle Streams
 * 
 */
public class StreamUtils {
	/**
	 * Converts a Stream to a String and closes the InputStream.
	 * 
	 * @param is
	 *            the stream you want to convert.
	 * @return the stream converted to a String.
	 * @throws IOException
	 *             if there is an error reading or closing the input stream.
	 */
	public static String streamToString(InputStream is) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		try {
			for (int n; (n = is.read(b)) != -1;) {
				buffer.write(b, 0, n);
			}
		} finally {
			is.close();
		}
		return buffer.toString();
	}
}
