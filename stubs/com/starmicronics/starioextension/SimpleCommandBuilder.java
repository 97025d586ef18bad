// Stand-in for Star Micronics StarIO_Extension (a printer device SDK, not served): collects the
// appended commands as bytes (one tag byte and its arguments each; an image goes as raster rows,
// one bit a dot, set where the dot is dark).
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

class SimpleCommandBuilder implements ICommandBuilder {
    private final StarIoExt.Emulation emulation;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    SimpleCommandBuilder(StarIoExt.Emulation emulation) {
        this.emulation = emulation;
    }

    @Override
    public void beginDocument() {
        // Writes a private tag byte, not the emulation's printer commands, so only the port here
        // can read the stream.
        out.write('B');
        out.write(emulation == null ? 0 : emulation.ordinal());
    }

    @Override
    public void appendInternational(InternationalType type) {
        out.write('I');
        out.write(type.ordinal());
    }

    @Override
    public void appendSound(SoundChannel channel, int repeat) {
        out.write('S');
        out.write(channel.ordinal());
        out.write(repeat);
    }

    @Override
    public void appendBitmap(Bitmap bitmap, boolean diffusion) {
        out.write('P');
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        out.write(width >> 8);
        out.write(width);
        out.write(height >> 8);
        out.write(height);
        // Diffusion is only recorded; pixels are thresholded below, unlike the real builder's
        // error-diffusion dithering.
        out.write(diffusion ? 1 : 0);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x += 8) {
                int bits = 0;
                for (int bit = 0; bit < 8; bit++) {
                    if (x + bit < width && isDark(row[x + bit])) bits |= 0x80 >> bit;
                }
                out.write(bits);
            }
        }
    }

    private static boolean isDark(int color) {
        int luminance = (((color >> 16) & 0xff) * 3 + ((color >> 8) & 0xff) * 6 + (color & 0xff)) / 10;
        return (color >>> 24) >= 0x80 && luminance < 0x80;
    }

    @Override
    public void appendCutPaper(CutPaperAction action) {
        out.write('C');
        out.write(action.ordinal());
    }

    @Override
    public void endDocument() {
        out.write('E');
    }

    @Override
    public byte[] getCommands() {
        return out.toByteArray();
    }
}
