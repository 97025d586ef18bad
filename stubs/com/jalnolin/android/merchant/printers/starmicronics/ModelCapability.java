// Stand-in for Star Micronics' sample helper "ModelCapability" (shipped with the StarIO SDK, not
// served): maps a model name to a model index, its port settings and its command emulation.
package com.jalnolin.android.merchant.printers.starmicronics;

import com.starmicronics.starioextension.StarIoExt;

public class ModelCapability {
    public static final int NONE = -1;
    public static final int MPOP = 0;
    public static final int FVP10 = 1;
    public static final int TSP100 = 2;
    public static final int TSP650II = 3;
    public static final int TSP700II = 4;
    public static final int TSP800II = 5;
    public static final int SM_L200 = 6;
    public static final int TSP100IV = 7;
    public static final int MCP31 = 8;

    /**
     * Only nine prefixes, matched longest first; the sample helper knows many more models, and
     * those give NONE here.
     */
    private static final String[] MODEL_PREFIXES = {
            "POP10", "FVP10", "TSP143", "TSP654", "TSP743", "TSP847", "SM-L200", "TSP143IV", "MCP31"
    };

    public static int getModel(String modelName) {
        if (modelName == null) {
            return NONE;
        }
        String name = modelName.toUpperCase(java.util.Locale.US);
        int found = NONE;
        int foundLength = 0;
        for (int i = 0; i < MODEL_PREFIXES.length; i++) {
            String prefix = MODEL_PREFIXES[i];
            if (name.startsWith(prefix) && prefix.length() > foundLength) {
                found = i;
                foundLength = prefix.length();
            }
        }
        return found;
    }

    public static String getPortSettings(int model) {
        switch (model) {
            case TSP650II:
            case TSP700II:
            case TSP800II:
            case FVP10:
                return "";
            case SM_L200:
                return "Portable";
            default:
                return "";
        }
    }

    public static StarIoExt.Emulation getEmulation(int model) {
        switch (model) {
            case MPOP:
            case SM_L200:
            case TSP100IV:
            case MCP31:
                return StarIoExt.Emulation.StarPRNT;
            case TSP100:
                return StarIoExt.Emulation.StarGraphic;
            case FVP10:
            case TSP650II:
            case TSP700II:
            case TSP800II:
                return StarIoExt.Emulation.StarLine;
            default:
                return StarIoExt.Emulation.None;
        }
    }
}
