/*
 * Toolbar modes whose declaration order sets display priority, with ERROR highest.
 */
package com.jalnolin.android.merchant.toolbar

enum class ToolbarType {
    DEFAULT, CLOSED_MODE, ISSUE_MODE, ERROR
}
