/*
 * Creates and measures pool arrays of one kind picked by the type code: 0 means byte arrays with
 * 1-byte elements, and any other value means int arrays with 4-byte elements.
 */
package app.ui;

public final class PoolArrayFactory implements ArrayPool<byte[]> {

    public final int type;

    public PoolArrayFactory(int type) {
        this.type = type;
    }

    @Override
    public Object newArray(int value) {
        switch (type) {
            case 0:
                return new byte[value];
            default:
                return new int[value];
        }
    }

    @Override
    public int length(Object array) {
        switch (type) {
            case 0:
                // The cast is unchecked, so the array must come from newArray of a factory with
                // the same type code, or a ClassCastException follows.
                return ((byte[]) array).length;
            default:
                return ((int[]) array).length;
        }
    }

    @Override
    public int elementSize() {
        switch (type) {
            case 0:
                return 1;
            default:
                return 4;
        }
    }

    @Override
    public String poolName() {
        switch (type) {
            case 0:
                return "ByteArrayPool";
            default:
                return "IntegerArrayPool";
        }
    }
}
