package app.ui;

public abstract class AbstractMapper {

    public abstract Object transform(Object o);

    /**
     * The label is the simple class name joined to PropertyReader.identityHex of this instance.
     */
    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "@" + PropertyReader.identityHex(this);
    }

}
