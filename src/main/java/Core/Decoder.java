/*
 * Decodes Base64 text into bytes at six bits per alphabet character, skipping any other byte, such
 * as '=' padding or a line break.
 */
package Core;

import java.io.ByteArrayOutputStream;

/** Base64 decoding. */
public final class Decoder {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public byte[] decode(byte[] encoded) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0;
        int count = 0;
        for (int i = 0; i < encoded.length; i++) {
            int value = ALPHABET.indexOf(encoded[i]);
            if (value < 0) {
                continue;
            }
            bits = bits << 6 | value;
            count += 6;
            if (count >= 8) {
                count -= 8;
                // For example, 'T' (19) then 'Q' (16) give bits 1232 and count 12→4, so 1232 >> 4
                // = 77 is written.
                out.write(bits >> count & 0xFF);
            }
        }
        return out.toByteArray();
    }
}
