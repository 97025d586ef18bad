// Stand-in for Star Micronics StarIO_Extension (a printer device SDK, not served): collects the
// appended commands as bytes (one tag byte and its arguments each).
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
        out.write(diffusion ? 1 : 0);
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
