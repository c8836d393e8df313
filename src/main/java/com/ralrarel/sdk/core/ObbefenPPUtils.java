/*
 * Converts between Java ints or shorts and big-endian byte sequences (most significant byte
 * first), and between strings and UTF-8 bytes. The array readers take an offset and delegate to
 * the four- and two-byte combiners, while the split helpers pull a single byte out of a value by
 * its position.
 */
package com.ralrarel.sdk.core;

import java.io.UnsupportedEncodingException;

public class ObbefenPPUtils {

    /**
     *
     * BigEnd bytes[high,low] to  int
     */
    public static int BigEndtoInt(byte[] bytes, int offset) {
        // Reads four bytes starting at offset, so offset + 3 must lie inside the array or an
        // ArrayIndexOutOfBoundsException is thrown.
        return toInt(bytes[offset + 0],bytes[offset + 1],bytes[offset + 2],bytes[offset + 3]);
    }

    /**
     * BigEnd bytes[high,low]
     */
    public static byte[] to4Bytes(int iByte) {
        byte b[] = new byte[4];
        b[0] = (byte)( ( 0xFF000000  & iByte)% 0xFFFFFF);
        b[1] = (byte)((0x00FF0000 & iByte) % 0x00FFFF);
        b[2] = (byte)( ( 0x0000FF00 & iByte) >> 8);
        b[3] = (byte)( ( 0x000000FF & iByte));
        return b;
    }

    /**
     *
     *  BigEnd bytes[high,low] to short
     */
    public static short BigEndtoShort(byte[] bytes, int offset) {
        return toShort(bytes[offset + 0],bytes[offset + 1]);
    }

    /**
     *
     * BigEnd bytes[high,low] To  4 byte int
     */
    public static int toInt(byte highest,byte high,byte low,byte lowest) {
        // Each byte is masked with 0xFF before shifting, so a negative byte such as -1 adds 255
        // rather than sign-extended ones; for example 0x00, 0x00, 0x01, 0x02 gives 258.
        return (highest & 0xFF) << 24 | (high & 0xFF) << 16 | (low & 0xFF) << 8
                                 | (lowest & 0xFF);
    }

    /**
     * BigEnd bytes[high,low]
     */
    public static short toShort(byte high, byte low) {
        // The cast to short drops the sign-extended upper bits of high, so 0x12, 0x34 gives 0x1234
        // and 0xFF, 0xFF gives -1.
        return (short) (high << 8 | (low & 0xFF));
    }

    /**
     *  BigEnd bytes[high,low] get byte with the index by int.
     */
    public static byte toByte(int data, int index) {
        // Index 0 is the most significant byte and 3 the least; any other index yields 0. For
        // example, index 1 of 0x11223344 gives 0x22.
        switch (index) {
            case 0: {
                return (byte) ((data >> 24) & 0xFF);
            }
            case 1: {
                return (byte) ((data >> 16) & 0xFF);
            }
            case 2: {
                return (byte) ((data >> 8) & 0xFF);
            }
            case 3: {
                return (byte) ((data) & 0xFF);
            }
            default:{
                return 0;
            }
        }
    }

    /**
     * BigEnd bytes[high,low]
     */
    public static byte toByte(short data, boolean high) {
        if (high) {
            return (byte) ((data >> 8) & 0xFF);
        } else {
            return (byte) (data & 0xFF);
        }
    }

    /**
     * change the utf-8 format string to byte[]
     */
    public static byte[] StringToUTF8Byte(String message)  {
        byte[] byteArray = null;
        try {
            // A null message throws NullPointerException here and the method then returns a
            // one-element zero array; the encoding exception path leaves the result null.
            byteArray = message.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
            byteArray = new byte[1];
        }
        return byteArray;
    }

    public static String UTF8ByteToString(byte[] byteArray, int length) {

        if ((byteArray == null) || (length <= 0)){
            return "";
        }
        return new String(byteArray);
    }

}
