/*
 * Reports a font retrieval failure with a stored result code to the font callback held by the
 * request callback.
 */
package app.ui;

public class CallbackNotifier implements Runnable
{
    public final RequestCallback callback;
    public final int resultCode;
    
    public CallbackNotifier(final CallbackHost callbackHost, final RequestCallback callback, final int resultCode) {
        this.callback = callback;
        this.resultCode = resultCode;
    }
    
    @Override
    public void run() {
        // The cast throws ClassCastException unless the callback is a TypefaceHelper.Holder.
        final FontResources.FontCallback fontCallback = ((TypefaceHelper.Holder)this.callback).fontCallback;
        // With no font callback set, the failure is dropped without notice.
        if (fontCallback != null) {
            fontCallback.onFontRetrievalFailed(this.resultCode);
        }
    }
}
