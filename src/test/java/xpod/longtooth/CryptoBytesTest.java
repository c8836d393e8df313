package xpod.longtooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CryptoBytesTest {

    @Test
    public void intsAndLongsReadBackAtTheirOffsets() {
        byte[] buff = new byte[12];
        CryptoBytes.putIntAt(0x81020304, buff, 0);
        CryptoBytes.putLongAt(-2L, buff, 4);
        assertEquals(0x81020304, CryptoBytes.readIntAt(buff, 0));
        assertEquals(-2L, CryptoBytes.readLongAt(buff, 4));
    }

    @Test
    public void hexRoundTrip() {
        byte[] bytes = {0, 15, (byte) 0xA0, (byte) 0xFF};
        assertArrayEquals(bytes, CryptoBytes.fromHex(CryptoBytes.toHex(bytes)));
    }
}
