/*
 * Contract for anything that can report which index is currently selected.
 */
package by.dramebex.ui;

public interface Selectable {
    int getSelectedIndex();
}
