package com.melrabex.chatroulette.media;

/**
 * Stand-in for the voice codec (iLBC: 20 ms frames of 8 kHz 16-bit PCM, 38 bytes each), which is
 * native code that can't be had here. It keeps the frame sizes, so recording, upload and playback
 * run; the sound is coarse: each frame keeps 38 of its 160 samples at 8 bits, and decoding draws
 * straight lines between them.
 */
public final class Codec {

    static final int PCM_FRAME = 320;
    static final int CODED_FRAME = 38;
    private static final int SAMPLES = PCM_FRAME / 2;

    private static final Codec INSTANCE = new Codec();

    private Codec() {}

    public static Codec getInstance() {
        return INSTANCE;
    }

    /** Encodes whole 320-byte frames of little-endian PCM; returns the bytes written. */
    public int encode(byte[] in, int off, int len, byte[] out, int outOff) {
        int written = 0;
        for (int f = 0; f + PCM_FRAME <= len; f += PCM_FRAME) {
            for (int i = 0; i < CODED_FRAME; i++) {
                int s = i * (SAMPLES - 1) / (CODED_FRAME - 1);
                out[outOff + written + i] = in[off + f + 2 * s + 1];
            }
            written += CODED_FRAME;
        }
        return written;
    }

    /** Decodes whole 38-byte frames into little-endian PCM; returns the bytes written. */
    public int decode(byte[] in, int off, int len, byte[] out, int outOff) {
        int written = 0;
        for (int f = 0; f + CODED_FRAME <= len && outOff + written + PCM_FRAME <= out.length; f += CODED_FRAME) {
            for (int s = 0; s < SAMPLES; s++) {
                float pos = s * (CODED_FRAME - 1) / (float) (SAMPLES - 1);
                int a = (int) pos;
                int b = Math.min(a + 1, CODED_FRAME - 1);
                float v = in[off + f + a] + (in[off + f + b] - in[off + f + a]) * (pos - a);
                int sample = Math.round(v * 256);
                out[outOff + written + 2 * s] = (byte) sample;
                out[outOff + written + 2 * s + 1] = (byte) (sample >> 8);
            }
            written += PCM_FRAME;
        }
        return written;
    }
}
