/*
 * Checks ByteUtil's hex-digit parsing with fixed assertions and prints little- and big-endian
 * readings of sixteen-byte samples for inspection. testParseReadValueToInt and
 * testParseReadValueToString compare results with known values. testToShort only prints and
 * asserts nothing, so it fails only if a call throws.
 */
package com.veldetor.util;

import junit.framework.TestCase;

import org.junit.Test;

public class ByteUtilTest extends TestCase {

    
    @Test
    public void testParseReadValueToInt() {
        // Only the first two elements are parsed, so the empty strings after them are never
        // checked against the hex pattern.
        String []number = {"0", "0", "", "", "", "", "", ""};
        assertEquals(ByteUtil.parseReadValueToInt(number, 0, 2), 0x00);
        number[0] = "1";
        number[1] = "4";
        // Digits are joined in order and read base 16, so "1" then "4" give 0x14, which is 20.
        assertEquals(ByteUtil.parseReadValueToInt(number, 0, 2), 0x14);
        number[0] = "f";
        number[1] = "f";
        assertEquals(ByteUtil.parseReadValueToInt(number, 0, 2), 0xff);
        number[0] = "a";
        number[1] = "b";
        // Lowercase digits pass the pattern, and a then b give 0xab, which is 171.
        assertEquals(ByteUtil.parseReadValueToInt(number, 0, 2), 0xab);
    }
    
    @Test
    public void testParseReadValueToString() {
        // Three pairs give three characters.
        assertEquals("VC1", ByteUtil.parseReadValueToString(new String[] {"5", "6", "4", "3", "3", "1"}));
    }

    @Test
    public void testToShort() {
    	
		// Only bytes 10 to 15 of each sample are read, as three two-byte values at offsets 10, 12
		// and 14.
		byte[] number1 = {40, 0, 3, 0, 40, 0, 121, 2, -70, -113, -1, -1, 14, 28, 57, -22};
		byte[] number2 = {0, 0, 6, 0, 40, 0, 121, 0, -70, -113, -1, -1, 14, 12, 57, 20};
		byte[] number3 = {0, 0, 9, 0, 40, 0, 121, 0, -70, -113, -1, -1, 14, -30, 57, 28};
		byte[] number4 = {0, 0, 12, 0, 40, 0, 121, 0, -70, -113, -1, -1, 14, -18, 57, 26};
		byte[] number5 = {0, 0, 15, 0, 40, 0, 121, 0, -70, -113, -1, -1, 14, 4, 57, 16};

		{
			// Big-endian reads the first byte as high: bytes -70 and -113 (0xBA, 0x8F) at offset
			// 10 give 0xBA8F, which is -17777 as a short.
			int resultX = ByteUtil.toShortBigEnd(number1, 10);
			int resultY = ByteUtil.toShortBigEnd(number1, 12);
			int resultZ = ByteUtil.toShortBigEnd(number1, 14);
			
			// Little-endian swaps the pair, so the same bytes give 0x8FBA, which is -28742 as a
			// short, widened to int with its sign kept.
			int resultX1 = ByteUtil.toShort(number1, 10);
			int resultY1 = ByteUtil.toShort(number1, 12);
			int resultZ1 = ByteUtil.toShort(number1, 14);

			
			// For example, bytes 14 and 28 at offset 12 print 3612 big-endian and 7182
			// little-endian.
			System.out.println("1-b: " + resultX + "\t " + resultY + "\t " + resultZ);
			System.out.println("1-l: " + resultX1 + "\t " + resultY1 + "\t " + resultZ1);
		}
		{
			int resultX = ByteUtil.toShortBigEnd(number2, 10);
			int resultY = ByteUtil.toShortBigEnd(number2, 12);
			int resultZ = ByteUtil.toShortBigEnd(number2, 14);

			int resultX1 = ByteUtil.toShort(number2, 10);
			int resultY1 = ByteUtil.toShort(number2, 12);
			int resultZ1 = ByteUtil.toShort(number2, 14);

			System.out.println("2-b: " + resultX + "\t " + resultY + "\t " + resultZ);
			System.out.println("2-l: " + resultX1 + "\t " + resultY1 + "\t " + resultZ1);
		}
		{
			int resultX = ByteUtil.toShortBigEnd(number3, 10);
			int resultY = ByteUtil.toShortBigEnd(number3, 12);
			int resultZ = ByteUtil.toShortBigEnd(number3, 14);

			int resultX1 = ByteUtil.toShort(number3, 10);
			int resultY1 = ByteUtil.toShort(number3, 12);
			int resultZ1 = ByteUtil.toShort(number3, 14);

			System.out.println("3-b: " + resultX + "\t " + resultY + "\t " + resultZ);
			System.out.println("3-l: " + resultX1 + "\t " + resultY1 + "\t " + resultZ1);
		}
		{
			int resultX = ByteUtil.toShortBigEnd(number4, 10);
			int resultY = ByteUtil.toShortBigEnd(number4, 12);
			int resultZ = ByteUtil.toShortBigEnd(number4, 14);

			int resultX1 = ByteUtil.toShort(number4, 10);
			int resultY1 = ByteUtil.toShort(number4, 12);
			int resultZ1 = ByteUtil.toShort(number4, 14);

			System.out.println("4-b: " + resultX + "\t " + resultY + "\t " + resultZ);
			System.out.println("4-l: " + resultX1 + "\t " + resultY1 + "\t " + resultZ1);
		}
		{
			int resultX = ByteUtil.toShortBigEnd(number5, 10);
			int resultY = ByteUtil.toShortBigEnd(number5, 12);
			int resultZ = ByteUtil.toShortBigEnd(number5, 14);

			int resultX1 = ByteUtil.toShort(number5, 10);
			int resultY1 = ByteUtil.toShort(number5, 12);
			int resultZ1 = ByteUtil.toShort(number5, 14);

			System.out.println("5-b: " + resultX + "\t " + resultY + "\t " + resultZ);
			System.out.println("5-l: " + resultX1 + "\t " + resultY1 + "\t " + resultZ1);
		}
    }

}
