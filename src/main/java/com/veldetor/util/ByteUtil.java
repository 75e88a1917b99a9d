package com.veldetor.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Static helpers for hex text, 16-bit reads in either byte order, and matching UUIDs given in full
 * or as a 4-character short form.
 */
public class ByteUtil {
	
	static final String HEXES = "0123456789ABCDEF";
	
	/**
	 * uuids[i] and handles[i] belong together, which is the pairing getHandleByUuid relies on.
	 */
	public static class HandlesUuids {
		public final String[] uuids;
		public final String[] handles;
		public HandlesUuids(String[] uuids, String[] handles) {
			this.uuids = uuids;
			this.handles = handles;
		}
		public String toString() {
			return Arrays.toString(uuids) + "\n" + Arrays.toString(handles);
		}
	}
	
	// true if the part of uuid before the first dash contains the short uuid
	public static boolean uuidShortEquals(String uuid, String uuidShort) {
		int index = uuid.indexOf("-");
		// A dash at index 0, or no dash, keeps the whole string. The match is a case-sensitive
		// substring test, so "12ab" matches "000012ab-...".
		String shortUuid = index > 0 ? uuid.substring(0, index) : uuid;
		return shortUuid.contains(uuidShort);
	}
	
    /**
     * Exactly 4 characters counts as the short form. Two values of the same form are compared
     * whole, ignoring case. Mixed forms fall back to the case-sensitive prefix match.
     */
    public static boolean uuidEquals(String uuidFull, String uuidShort) {
    	boolean shortFull = uuidFull.length() == 4;
    	boolean shortShort = uuidShort.length() == 4;
    	if (shortFull && shortShort || !shortFull && !shortShort) {
    		return uuidFull.equalsIgnoreCase(uuidShort);
    	} else {
    		return shortFull ? uuidShortEquals(uuidShort, uuidFull) : uuidShortEquals(uuidFull, uuidShort);
    	}
    }
    
	public static String getHandleByUuid(String uuidShortOrLong, String[] handles, String[] uuids) {
		if (!uuidShortOrLong.contains("-")) {
		}
        // The first match wins, and handles must be at least as long as uuids.
        for (int i = 0; i < uuids.length; i++) {
        	if (uuidEquals(uuidShortOrLong, uuids[i])) {
                return handles[i];
            }
        }
        return null;
    }
	
	/**
	 * b1 is stored first but read as the low byte, so (0x34, 0x12) gives 0x1234. getShort(0) reads
	 * at an absolute index, so order() may follow put().
	 */
	public static short toShort(byte b1, byte b0) {
		final byte[] barr = new byte[] {b1, b0};
		return ByteBuffer.allocate(Short.SIZE / Byte.SIZE).put(barr).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
	}
	
	/**
	 * data[offset] is the low byte. Bytes {14, 28} give 28 * 256 + 14 = 7182. If offset + 2 passes
	 * the array end, IndexOutOfBoundsException is thrown.
	 */
	public static short toShort(final byte[] data, final int offset) {
		return ByteBuffer.allocate(Short.SIZE / Byte.SIZE).put(data, offset, 2).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
	}
	
	/**
	 * The same bytes {14, 28} read high byte first give 14 * 256 + 28 = 3612.
	 */
	public static short toShortBigEnd(final byte[] data, final int offset) {
		return ByteBuffer.allocate(Short.SIZE / Byte.SIZE).put(data, offset, 2).order(ByteOrder.BIG_ENDIAN).getShort(0);
	}
	
	/**
	 * Convert value string array to int
	 * @param value - array with hex sequence. Each element contains one hex digit.
	 * @param offset - offset from beginning of array
	 * @param num - number of elements to parse
	 * @return int value
	 * @throws IllegalArgumentException - if parsed element is not hex number 
	 */
	public static int parseReadValueToInt(final String[] value, final int offset, final int num) throws IllegalArgumentException {
		final StringBuilder hexNumber = new StringBuilder();
		for(int i = offset; i < offset + num; i++) {
			// matches() needs the whole element to be one hex digit, so empty or multi-character
			// elements are rejected.
			if (!value[i].matches("[[\\d][a-f][A-F]]")) {
				throw new IllegalArgumentException("Wrong hex sequence: " + Arrays.toString(value));
			}
			hexNumber.append(value[i]);
		}
		// {"1", "4"} gives 0x14 = 20. More than 8 digits, or 8 digits starting at 8 or above,
		// overflow int and throw NumberFormatException. A num of 0 also throws.
		return Integer.parseInt(hexNumber.toString(), 16);
	}

	/**
	 * Converts pairs of hex digits to characters
	 * @param value array with hex digits, two elements per character
	 * @return String representation of response
	 */
	public static String parseReadValueToString(final String[] value) {
		// One byte per pair, so six elements decode three pairs. An odd last element is ignored.
		byte result[] = new byte[value.length/2];
		for (int i = 0; i < result.length; ){
			String b0 = value[i*2];
			String b1 = value[i*2 + 1];
			// The first element of a pair is the high digit, and pairs above 7F wrap to negative
			// bytes.
			result[i] = (byte)Integer.parseInt(b0 + b1, 16);
			i++;
		}
		return new String(result);
	}
	
	public static String getHex( byte [] raw ) {
		if ( raw == null ) {
			return null;
		}
		final StringBuilder hex = new StringBuilder( 2 * raw.length );
		for ( byte b : raw ) {
			// Masking before the shift stops a negative byte from sign-extending: -1 gives "FF"
			// and 10 gives "0A".
			hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
		}
		return hex.toString();
	}
	
}
