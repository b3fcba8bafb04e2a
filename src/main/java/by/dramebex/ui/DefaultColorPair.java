/*
 * Fixed ColorPair with an opaque light grey background and opaque black text.
 */
package by.dramebex.ui;

public final class DefaultColorPair extends ColorPair {

    public DefaultColorPair() {
        super(0xFFE2E2E2, 0xFF000000, null);
    }

}
