/*
 * Round-trip checks for the CryptoBytes int, long and hex codecs, and for the two argument-list
 * types, Arguments and LTArguments. A nested list read out of an outer buffer must copy out as a
 * standalone byte array that parses again, and an empty nested list must survive with zero
 * members.
 */
package xpod.longtooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CryptoBytesTest {

    @Test
    public void intsAndLongsReadBackAtTheirOffsets() {
        // The int takes bytes 0 to 3 and the long bytes 4 to 11, so a write wider than its type
        // would spoil the other value and fail one of the reads.
        byte[] buff = new byte[12];
        // The top bit is set, so the int is negative and the read must give back its sign.
        CryptoBytes.putIntAt(0x81020304, buff, 0);
        CryptoBytes.putLongAt(-2L, buff, 4);
        assertEquals(0x81020304, CryptoBytes.readIntAt(buff, 0));
        assertEquals(-2L, CryptoBytes.readLongAt(buff, 4));
    }

    @Test
    public void hexRoundTrip() {
        // Zero, a lone low nibble, a lone high nibble and all ones exercise both digits of a pair
        // and leading zeros.
        byte[] bytes = {0, 15, (byte) 0xA0, (byte) 0xFF};
        assertArrayEquals(bytes, CryptoBytes.fromHex(CryptoBytes.toHex(bytes)));
    }

    // Argument lists (Arguments and its wire twin LTArguments)

    @Test
    public void nestedArgumentsCopyOutTheirOwnBytes() {
        Arguments outer = Arguments.create().add(7).add(Arguments.create().add("in"));
        byte[] bytes = new byte[outer.getTotalSize()];
        outer.copyTo(bytes, 0);
        // The nested list is taken from inside the outer buffer; its getTotalSize must cover only
        // its own bytes for the standalone copy below to parse.
        Arguments nested = Arguments.parse(bytes).getArguments(1);
        byte[] copy = new byte[nested.getTotalSize()];
        nested.copyTo(copy, 0);
        assertEquals("in", Arguments.parse(copy).getString(0));
    }

    @Test
    public void emptyArgumentsRoundTrip() {
        Arguments outer = Arguments.create().add(Arguments.create());
        byte[] bytes = new byte[outer.getTotalSize()];
        outer.copyTo(bytes, 0);
        // An empty nested list must still take up room in the outer buffer and parse back with
        // zero members.
        assertEquals(0, Arguments.parse(bytes).getArguments(0).getMemberCount());
    }

    @Test
    public void nestedLTArgumentsCopyOutTheirOwnBytes() {
        LTArguments outer = LTArguments.create().add(7).add(LTArguments.create().add("in"));
        byte[] bytes = new byte[outer.getTotalSize()];
        outer.copyTo(bytes, 0);
        LTArguments nested = LTArguments.parse(bytes).getArguments(1);
        byte[] copy = new byte[nested.getTotalSize()];
        nested.copyTo(copy, 0);
        assertEquals("in", LTArguments.parse(copy).getString(0));
    }

    @Test
    public void emptyLTArgumentsRoundTrip() {
        LTArguments outer = LTArguments.create().add(LTArguments.create());
        byte[] bytes = new byte[outer.getTotalSize()];
        outer.copyTo(bytes, 0);
        assertEquals(0, LTArguments.parse(bytes).getArguments(0).getMemberCount());
    }

    @Test(expected = ClassCastException.class)
    public void nestedLTArgumentsAreNoBytes() {
        LTArguments args = LTArguments.create().add(LTArguments.create().add(1));
        // getBytes on a member that is itself a list throws ClassCastException instead of
        // returning bytes.
        args.getBytes(0, new byte[32], 0);
    }

    @Test
    public void ltArgumentsBytesLandAtTheGivenOffset() {
        LTArguments args = LTArguments.create().add(new byte[] {5, 6});
        byte[] out = {1, 2, 0, 0};
        // The two bytes land at offsets 2 and 3 of out, and the first two bytes stay as they were.
        args.getBytes(0, out, 2);
        assertArrayEquals(new byte[] {1, 2, 5, 6}, out);
    }
}
