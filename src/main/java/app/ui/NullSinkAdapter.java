/*
 * Acts as the terminal sink of a continuation chain: it has no successor and reports itself as a
 * null sink.
 */
package app.ui;

public class NullSinkAdapter<T> extends BaseSink<T> implements ContinuationNode {
    @Override
    public void write(Object data) {
        // Converts the data and then renders it through the logger; complete only converts.
        ChartRenderer.render(Logger2.getLogger(null), ResultConverter.convert(data, null), null, 2);
    }

    @Override
    public final ContinuationNode getNext() {
        return null;
    }
    @Override
    public final boolean isNullSink() {
        return true;
    }

    @Override
    public void complete(Object data) {
        ResultConverter.convert(data, null);
    }
}
