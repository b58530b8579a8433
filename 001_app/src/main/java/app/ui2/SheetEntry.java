package app.ui2;

/** Base des entrées d'une feuille d'options. */
public abstract class SheetEntry {
}
