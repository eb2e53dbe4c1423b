package app.ui;

import java.util.function.Function;

/**
 * Maps an object to its id. Kind 0 expects an Account, and any other kind expects a Track.
 */
public final class SelectorFunction implements Function {
    public static final SelectorFunction FIRST = new SelectorFunction(0);
    public static final SelectorFunction SECOND = new SelectorFunction(1);
    public final int kind;

    @Override
    public final Object apply(Object obj) {
        switch (kind) {
            case 0:
                // A mismatched input type throws ClassCastException.
                return ((Account) obj).getAccountId();
            default:
                return ((Track) obj).getId();
        }
    }

    public SelectorFunction(int kind) {
        this.kind = kind;
    }
}
