/*
 * Enumerates three path modes: NONE, LINE_PATH and TRANSLATE_UP.
 */
package sparkles.model

enum class PathMode {
    NONE, LINE_PATH, TRANSLATE_UP
}
