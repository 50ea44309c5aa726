package app.core;

import java.util.Arrays;

public abstract class HexDecoder {

    // Maps ASCII digits and letters (either case) to 0-35; every other character maps to -1
    public static final byte[] HEX_VALUES;

    static {
        // The table covers codes 0-127 only, so a character of 128 or above indexes past its end.
        byte[] table = new byte[128];
        Arrays.fill(table, (byte) -1);
        for (int i = 0; i < 10; i++) {
            table[i + '0'] = (byte) i;
        }
        for (int i = 0; i < 26; i++) {
            byte value = (byte) (10 + i);
            table[i + 'A'] = value;
            table[i + 'a'] = value;
        }
        HEX_VALUES = table;
    }
}
