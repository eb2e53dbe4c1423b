package app.ui;

import kotlinx.coroutines.DebugStringsKt;

public abstract class AbstractMapper {

    public abstract Object transform(Object o);

    /**
     * The label is the simple class name joined to DebugStringsKt.getHexAddress of this instance.
     */
    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "@" + DebugStringsKt.getHexAddress(this);
    }

}
