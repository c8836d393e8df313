/*
 * Holds a node address as three ints (group, region, code) and converts it to and from a 12-byte
 * block, with the ints at relative offsets 0, 4 and 8, and to and from a dotted text form. The
 * code int packs three fields of 12, 10 and 10 bits: parse builds them from text and toString
 * splits them back out. parse returns a new instance and never changes the one it is called on,
 * whose group and region supply any leading parts the text leaves out.
 */
package xpod.longtooth;

final class NodeAddress {
    private int group;
    private int region;
    private int code;

    NodeAddress(byte[] arr, int offset) {
        group = CryptoBytes.readIntAt(arr, offset);
        region = CryptoBytes.readIntAt(arr, offset + 4);
        code = CryptoBytes.readIntAt(arr, offset + 8);
    }

    NodeAddress(int group, int region, int code) {
        this.group = group;
        this.region = region;
        this.code = code;
    }

    final int getGroup() {
        return group;
    }

    final int getRegion() {
        return region;
    }

    final int getCode() {
        return code;
    }

    /**
     * A parse result always has a nonzero code, but a group or region taken over from a
     * zero-valued instance still makes it invalid.
     */
    final boolean isValid() {
        return !(group == 0 || region == 0 || code == 0);
    }

    final void writeTo(byte[] buff, int offset) {
        CryptoBytes.putIntAt(group, buff, offset);
        CryptoBytes.putIntAt(region, buff, offset + 4);
        CryptoBytes.putIntAt(code, buff, offset + 8);
    }

    final NodeAddress withCode(int code) {
        return new NodeAddress(group, region, code);
    }

    final NodeAddress parse(String s) {
        String[] parts = s.trim().split("[.]");
        int resultGroup = group;
        int resultRegion = region;
        int resultCode = code;
        if (parts.length == 5) {
            resultGroup = Integer.valueOf(parts[0]);
            resultRegion = Integer.valueOf(parts[1]);
            int a = Integer.valueOf(parts[2]);
            int b = Integer.valueOf(parts[3]);
            int c = Integer.valueOf(parts[4]);
            // a must fit 12 bits (0 to 4095), b and c must fit 10 bits (0 to 1023), and c must be
            // at least 1, so a parsed code is never zero.
            if (resultGroup <= 0 || resultRegion <= 0 || a > 0xfff || a < 0 || b > 0x3ff || b < 0 || c > 0x3ff || c <= 0) {
                throw new IllegalArgumentException(s);
            }
            resultCode = (a << 20) | (b << 10) | (c);
        } else if (parts.length == 4) {
            resultRegion = Integer.valueOf(parts[0]);
            int a = Integer.valueOf(parts[1]);
            int b = Integer.valueOf(parts[2]);
            int c = Integer.valueOf(parts[3]);
            if (resultRegion <= 0 || a > 0xfff || a < 0 || b > 0x3ff || b < 0 || c > 0x3ff || c <= 0) {
                throw new IllegalArgumentException(s);
            }
            resultCode = (a << 20) | (b << 10) | (c);
        } else if (parts.length == 3) {
            int a = Integer.valueOf(parts[0]);
            int b = Integer.valueOf(parts[1]);
            int c = Integer.valueOf(parts[2]);
            if (a > 0xfff || a < 0 || b > 0x3ff || b < 0 || c > 0x3ff || c <= 0) {
                throw new IllegalArgumentException(s);
            }
            resultCode = (a << 20) | (b << 10) | (c);
        } else if (parts.length == 2) {
            int b = Integer.valueOf(parts[0]);
            int c = Integer.valueOf(parts[1]);
            if (b > 0x3ff || b < 0 || c > 0x3ff || c <= 0) {
                throw new IllegalArgumentException(s);
            }
            resultCode = (b << 10) | (c);
        } else if (parts.length == 1) {
            int c = Integer.valueOf(parts[0]);
            if (c > 0x3ff || c <= 0) {
                throw new IllegalArgumentException(s);
            }
            resultCode = c;
        } else {
            throw new IllegalArgumentException(s);
        }
        return new NodeAddress(resultGroup, resultRegion, resultCode);
    }

    @Override
    public final String toString() {
        // Reverses parse's packing and always prints all five parts, so the text of an address
        // with positive group and region parses back to an equal one.
        int a = (code >> 20) & 0xfff;
        int b = (code >> 10) & 0x3ff;
        int c = code & 0x3ff;
        return Integer.toString(group) + "." + Integer.toString(region) + "." + Integer.toString(a) + "." + Integer.toString(b) + "." + Integer.toString(c);
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof NodeAddress) {
            NodeAddress addr = (NodeAddress) o;
            return addr.group == group && addr.region == region && addr.code == code;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int g = group;
        int r = region;
        int c = code;
        // Folds group and region into one long, then places that folded int in the high half next
        // to code; only the three fields feed in, which keeps it consistent with equals.
        long h = g;
        h <<= 32;
        h |= r & 0xFFFFFFFFL;
        h = (c & 0xFFFFFFFFL) | ((long) (int) (h ^ (h >>> 32))) << 32;
        return (int) (h ^ (h >>> 32));
    }
}
