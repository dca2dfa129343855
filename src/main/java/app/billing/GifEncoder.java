package app.billing;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an endlessly looping animated GIF. Colours are mapped onto one fixed 252-colour palette
 * (6 red x 7 green x 6 blue levels); pixels with alpha below 128 become transparent. The size of
 * the first frame is the size of the GIF, later frames of another size are scaled to it.
 * setDelay sets the delay of the frame added last, so it may follow its addFrame.
 */
public final class GifEncoder {

    private static final int TRANSPARENT = 252;

    private OutputStream out;
    private boolean started;
    private boolean firstFrame = true;
    private int width;
    private int height;
    private int delay;
    private byte[] pending;

    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        try {
            out = os;
            writeString("GIF89a");
            started = true;
        } catch (IOException e) {
            started = false;
        }
        return started;
    }

    public void setDelay(int ms) {
        delay = ms;
    }

    public boolean addFrame(Bitmap bmp) {
        if (bmp == null || !started) {
            return false;
        }
        try {
            if (firstFrame) {
                width = bmp.getWidth();
                height = bmp.getHeight();
                writeScreenDescriptor();
                writePalette();
                writeLoopExtension();
                firstFrame = false;
            } else {
                writePending();
            }
            pending = indexPixels(bmp);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        try {
            writePending();
            out.write(0x3b); // trailer
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                out.close();
            } catch (IOException ignored) {
            }
            return false;
        }
    }

    private byte[] indexPixels(Bitmap bmp) {
        Bitmap src = bmp;
        if (bmp.getWidth() != width || bmp.getHeight() != height) {
            src = Bitmap.createScaledBitmap(bmp, width, height, true);
        }
        int[] argb = new int[width * height];
        src.getPixels(argb, 0, width, 0, 0, width, height);
        if (src != bmp) {
            src.recycle();
        }
        byte[] indexed = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            if (Color.alpha(c) < 128) {
                indexed[i] = (byte) TRANSPARENT;
            } else {
                int r = Color.red(c) * 6 / 256;
                int g = Color.green(c) * 7 / 256;
                int b = Color.blue(c) * 6 / 256;
                indexed[i] = (byte) (r * 42 + g * 6 + b);
            }
        }
        return indexed;
    }

    private void writePending() throws IOException {
        if (pending == null) {
            return;
        }
        // Graphic control extension: restore to background, transparent index, delay in 1/100 s.
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        out.write((2 << 2) | 1);
        writeShort(Math.round(delay / 10.0f));
        out.write(TRANSPARENT);
        out.write(0);
        // Image descriptor: whole screen, global colour table.
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(0);
        new LzwEncoder(width, height, 8, pending).encode(out);
        pending = null;
    }

    private void writeScreenDescriptor() throws IOException {
        writeShort(width);
        writeShort(height);
        // Global colour table of 256 entries, 8 bits colour resolution.
        out.write(0x80 | 0x70 | 0x07);
        out.write(0); // background colour index
        out.write(0); // pixel aspect ratio
    }

    private void writePalette() throws IOException {
        byte[] palette = new byte[256 * 3];
        for (int r = 0; r < 6; r++) {
            for (int g = 0; g < 7; g++) {
                for (int b = 0; b < 6; b++) {
                    int i = (r * 42 + g * 6 + b) * 3;
                    palette[i] = (byte) (r * 255 / 5);
                    palette[i + 1] = (byte) (g * 255 / 6);
                    palette[i + 2] = (byte) (b * 255 / 5);
                }
            }
        }
        out.write(palette, 0, palette.length);
    }

    private void writeLoopExtension() throws IOException {
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(0); // loop forever
        out.write(0);
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }
}
