package app.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;
import androidx.core.view.inputmethod.InputConnectionCompat.OnCommitContentListener;
import androidx.core.view.inputmethod.InputContentInfoCompat;

public class ContentInputConnection extends InputConnectionWrapper {

   /** Listener that receives committed content */
   public final OnCommitContentListener commitListener;

   /**
    * Wrap a real input connection from the input method (or other content source)
    * @param target Connection to wrap
    * @param mutable Is this connection mutable
    * @param cListener Callback to trigger on actions
    */
   public ContentInputConnection( InputConnection target, boolean mutable, OnCommitContentListener cListener) {
      super(target, mutable);
      commitListener = cListener;
   }

   @Override
   public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
      // The listener gets null instead of a wrapper when the info is null or the device is below
      // API 25.
      InputContentInfoCompat inputContentInfoCompat =
              inputContentInfo == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1
              ? null
              : InputContentInfoCompat.wrap(inputContentInfo);
      // Returning true stops the content from reaching the wrapped connection.
      if (((OnCommitContentListener) commitListener).onCommitContent(inputContentInfoCompat, flags, opts))
         return true;
      // Only content the handler declines is passed to the wrapped connection.
      return super.commitContent(inputContentInfo, flags, opts);
   }
}
