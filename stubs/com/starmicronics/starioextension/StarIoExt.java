// Stand-in for Star Micronics StarIO_Extension (a printer device SDK, not served): makes command builders.
package com.starmicronics.starioextension;

public class StarIoExt {
    public enum Emulation {
        None,
        StarPRNT,
        StarPRNTL,
        StarLine,
        StarGraphic,
        EscPos,
        EscPosMobile,
        StarDotImpact
    }

    public static ICommandBuilder createCommandBuilder(Emulation emulation) {
        // The same byte format for every emulation here.
        return new SimpleCommandBuilder(emulation);
    }
}
