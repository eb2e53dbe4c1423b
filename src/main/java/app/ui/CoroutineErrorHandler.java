/*
 * Collects CoroutineExceptionHandler services once when the class loads and fans an uncaught
 * coroutine exception out to each of them before the thread's own path.
 */
package app.ui;

import java.util.List;
import java.util.ServiceLoader;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlin.ExceptionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.sequences.SequencesKt;

public final class CoroutineErrorHandler {
  /**
   * Loaded with the handler interface's own class loader; when the list is empty, only the thread
   * handler sees the exception.
   */
  public static final List<CoroutineExceptionHandler> handlers = SequencesKt.toList(SequencesKt.asSequence(ServiceLoader.load(CoroutineExceptionHandler.class, CoroutineExceptionHandler.class.getClassLoader()).iterator()));

  // Hands the exception to every registered handler, then to the current thread's uncaught handler.
  public static final void dispatchException(CoroutineContext receiver, Throwable throwable) {
    for (final CoroutineExceptionHandler handler : CoroutineErrorHandler.handlers) {
      try {
        handler.handleException(receiver, throwable);
      } catch (final Throwable handlerException) {
        final Thread currentThread = Thread.currentThread();
        final Thread.UncaughtExceptionHandler exceptionHandler = currentThread.getUncaughtExceptionHandler();
        Throwable throwableToCatch;

        // If a handler rethrew the very same exception, it is passed on as is; otherwise the
        // handler's failure becomes the cause of a new exception, and the original is attached as
        // suppressed, so neither is lost.
        if (throwable == handlerException) {
          throwableToCatch = throwable;
        } else {
          final RuntimeException runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", handlerException);
          ExceptionsKt.addSuppressed(runtimeException, throwable);
          throwableToCatch = runtimeException;
        }
        // A failing handler does not stop the loop, so the remaining handlers still run.
        exceptionHandler.uncaughtException(currentThread, throwableToCatch);
      }
    }
    final Thread exceptionThread = Thread.currentThread();
    final Thread.UncaughtExceptionHandler exceptionThreadHandler = exceptionThread.getUncaughtExceptionHandler();
    // The thread handler is reached after the loop even if handlers already reported errors, so it
    // may see the same exception more than once.
    exceptionThreadHandler.uncaughtException(exceptionThread, throwable);
  }
}
