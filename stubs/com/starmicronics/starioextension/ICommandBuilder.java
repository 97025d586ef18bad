// Stand-in for Star Micronics StarIO_Extension (a printer device SDK, not served): builds a command
// byte stream for a Star printer.
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

/**
 * Declares only six of the real builder's many commands.
 */
public interface ICommandBuilder {
    enum CutPaperAction {
        FullCut,
        FullCutWithFeed,
        PartialCut,
        PartialCutWithFeed
    }

    enum InternationalType {
        USA,
        France,
        Germany,
        UK,
        Denmark,
        Sweden,
        Italy,
        Spain,
        Japan,
        Norway
    }

    enum SoundChannel {
        No1,
        No2
    }

    void beginDocument();

    void appendInternational(InternationalType type);

    void appendSound(SoundChannel channel, int repeat);

    void appendBitmap(Bitmap bitmap, boolean diffusion);

    void appendCutPaper(CutPaperAction action);

    void endDocument();

    byte[] getCommands();
}
