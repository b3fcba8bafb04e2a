/*
 * Fixed ColorPair with the opaque background 0xFFFE3F55 and opaque white text.
 */
package by.dramebex.ui;

public final class AltColorPair extends ColorPair {

    public AltColorPair() {
        super(0xFFFE3F55, 0xFFFFFFFF, null);
    }

}
