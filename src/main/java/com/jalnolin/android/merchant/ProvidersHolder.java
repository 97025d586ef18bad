/*
 * Declares no members, so it holds no state and has no behavior.
 */
package com.jalnolin.android.merchant;

public final class ProvidersHolder {
}
