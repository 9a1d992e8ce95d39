/*
 * Converts between strings, bytes and lowercase hex, using UTF-8 for strings.
 */
package com.ixralin.Charset;

import java.nio.charset.StandardCharsets;

/**
 * 十六进制与字符串、字节之间的转换
 */
public class CharTools {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String toHexString(String str) {
		byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
		return toHex(bytes, 0, bytes.length);
	}

	public static String toHex(byte[] bytes, int offset, int length) {
		StringBuilder sb = new StringBuilder(length * 2);
		for (int i = offset; i < offset + length; i++) {
			// High nibble first. The mask strips sign extension: byte 0xff is -1, and -1 >> 4 is
			// still -1, but & 0x0f gives 15, so it becomes "ff".
			sb.append(HEX[(bytes[i] >> 4) & 0x0f]).append(HEX[bytes[i] & 0x0f]);
		}
		return sb.toString();
	}

	public static String hexToString(String hex) {
		return new String(hexToBytes(hex), StandardCharsets.UTF_8);
	}

	public static byte[] hexToBytes(String hex) {
		// The length is halved, so an odd last character is ignored; a non-hex pair makes parseInt
		// throw NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
