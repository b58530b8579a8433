package app.actions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Action vide : une ligne d'information d'une feuille d'options (ou « Annuler ») ne fait que
 * fermer la feuille.
 */
public final class SimpleAction implements Function0<Unit> {
    public final int kind;

    public SimpleAction(int kind) {
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        return Unit.INSTANCE;
    }
}
