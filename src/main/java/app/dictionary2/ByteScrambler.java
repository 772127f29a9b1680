package app.dictionary2;

import java.nio.charset.StandardCharsets;

/**
 * The dictionary file format's encoding of definition blobs: each byte is XORed with a key stream
 * drawn from the key and the seed (the row's note id). XOR makes one call its own inverse, so the
 * same key and seed both scramble and unscramble.
 */
public class ByteScrambler {
    private byte[] key = new byte[0];
    private int seed;

    public void setKey(String key) {
        this.key = key.getBytes(StandardCharsets.UTF_8);
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    /** Scrambles (or unscrambles) the bytes in place. */
    public void scramble(byte[] data) {
        // A 32-bit xorshift generator started from the seed and the key bytes.
        int state = seed * 0x9E3779B9 + 0x7F4A7C15;
        for (byte b : key) {
            state = (state ^ b) * 0x01000193;
        }
        if (state == 0) {
            state = 0x2545F491;
        }
        for (int i = 0; i < data.length; i++) {
            state ^= state << 13;
            state ^= state >>> 17;
            state ^= state << 5;
            data[i] ^= (byte) (state ^ (key.length == 0 ? 0 : key[i % key.length]));
        }
    }
}
