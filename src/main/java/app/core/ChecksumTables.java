package app.core;

/**
 * Lookup tables for the checksums of media frame headers.
 */
public final class ChecksumTables {
    /** CRC-8 with polynomial x^8 + x^2 + x + 1 (0x07), the one FLAC frame headers end with. */
    public static final int[] CRC8 = buildCrc8(0x07);

    private ChecksumTables() {
    }

    private static int[] buildCrc8(int polynomial) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            int crc = i;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ polynomial) & 0xff : (crc << 1) & 0xff;
            }
            table[i] = crc;
        }
        return table;
    }
}
