/*
 * Describes Epson printer models, each with an ePOS2 series number, two-inch and three-inch paper
 * dimensions and an optional font type. The companion object resolves a model from either a series
 * number or a device-name string. Each lookup falls back to TM_T20 when nothing matches, so
 * callers always receive a model and never null.
 */
package com.jalnolin.android.merchant.printers.epson

import android.text.TextUtils
import com.jalnolin.android.merchant.printers.PrintPaperDimens

// modelReference is the Epson ePOS2 printer series value; fontType -2 leaves the printer's default font
enum class EpsonModel(
        private val modelReference: Int = 6,
        val twoInch: PrintPaperDimens,
        val threeInch: PrintPaperDimens,
        val fontType: Int = -2) {
    /**
     * Arguments are the series number, the two-inch dimensions, the three-inch dimensions and an
     * optional font type. Entries that name only height leave the other dimension values to
     * PrintPaperDimens defaults.
     */
    TM_T20(6,
            PrintPaperDimens(420, 1662, 35),
            PrintPaperDimens(height = 1662)),
    TM_T60(7,
            PrintPaperDimens(height = 1662),
            PrintPaperDimens(height = 1662)),
    TM_T70(8,
            PrintPaperDimens(416, 1662, 42),
            PrintPaperDimens(512, 1662, 56)),
    TM_T81(9,
            PrintPaperDimens(height = 1662),
            PrintPaperDimens(height = 1662)),
    TM_T82(10,
            PrintPaperDimens(420, 1662, 35),
            PrintPaperDimens(height = 1662)),
    TM_T83(11,
            PrintPaperDimens(512, 1662, 56),
            PrintPaperDimens(512, 1662, 56)),
    /**
     * Passes font type 1 instead of the default -2; TM_U220 does the same.
     */
    TM_T88(12,
            PrintPaperDimens(360, 1662, 40),
            PrintPaperDimens(512, 1662, 56),
            1),
    /**
     * Declared before TM_T90 although its number is higher. Lookup order does not matter because
     * each of the numbers 0 to 18 belongs to exactly one entry.
     */
    TM_T90KP(14,
            PrintPaperDimens(height = 1476),
            PrintPaperDimens(height = 1476)),
    TM_T90(13,
            PrintPaperDimens(420, 1476, 35),
            PrintPaperDimens(height = 1476)),
    TM_U220(15,
            PrintPaperDimens(150, PrintPaperDimens.UNBOUNDED_SIZE, 30),
            PrintPaperDimens(200, PrintPaperDimens.UNBOUNDED_SIZE, 40),
            1),
    TM_U330(16,
            PrintPaperDimens(225, PrintPaperDimens.UNBOUNDED_SIZE),
            PrintPaperDimens(270, PrintPaperDimens.UNBOUNDED_SIZE)),
    TM_M10(0,
            PrintPaperDimens(420, 2400, 35),
            PrintPaperDimens(420, 2400, 35)),
    TM_M30(1,
            PrintPaperDimens(420, 2400, 35),
            PrintPaperDimens(height = 2400)),
    TM_P20(2,
            PrintPaperDimens(384, 2400, 42),
            PrintPaperDimens(384, 2400, 42)),
    TM_P60II(4,
            PrintPaperDimens(432, 1624, 35),
            PrintPaperDimens(432, 1624, 35)),
    TM_P60(3,
            PrintPaperDimens(420, 1200, 35),
            PrintPaperDimens(432, 1200, 36)),
    TM_P80(5,
            PrintPaperDimens(height = 1662),
            PrintPaperDimens(height = 1662)),
    TM_L90(17,
            PrintPaperDimens(560, 1476),
            PrintPaperDimens(560, 1476)),
    TM_H6000(18,
            PrintPaperDimens(360, 1662, 42),
            PrintPaperDimens(512, 2400, 56));

    /**
     * Public accessor for the private series number, which lookup compares against.
     */
    fun getModelReference(): Int {
        return this.modelReference
    }

    companion object {
        private val DEFAULT_PRINTER_MODEL = TM_T20
        /**
         * Scans entries linearly. An unknown number such as 19 or -1 returns TM_T20.
         */
        fun getModelFromPrinterReference(modelRef: Int): EpsonModel {
            for (model in values()) {
                if (modelRef == model.getModelReference()) {
                    return model
                }
            }
            return DEFAULT_PRINTER_MODEL
        }

        fun getModelReferenceFromDeviceName(deviceModel: String): EpsonModel {
            if (!TextUtils.isEmpty(deviceModel)) {
                for (model in values()) {
                    // Underscores become hyphens and case is ignored, so "tm-t88" matches TM_T88.
                    // A name such as "TM-T88V" matches nothing and returns TM_T20.
                    if (deviceModel.equals(model.name.replace("_", "-"), ignoreCase = true)) {
                        return model
                    }
                }
            }
            return DEFAULT_PRINTER_MODEL
        }
    }
}
