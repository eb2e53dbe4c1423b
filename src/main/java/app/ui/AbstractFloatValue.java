/*
 * Base class for objects holding a public float value, which defaults to 0, plus an arbitrary tag
 * object.
 */
package app.ui;

public abstract class AbstractFloatValue {

    public float value = 0f;
    public Object tag = null;

    public AbstractFloatValue() {
    }

    public AbstractFloatValue( float value) {
        super();
        this.value = value;
    }


    public float getValue() {
        return value;
    }
}
