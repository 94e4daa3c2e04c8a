// A stand-in for the Kotlin coroutine runtime's cancellable resume (resumeCancellableWith), under
// the shortened name that app.coroutine calls. Nothing is cancelled or dispatched here: the
// continuation is resumed at once on the calling thread, and onCancellation is never called.
package m4;

import P3.d_2;

import X3.l_2;

public final class k_2 {
    private k_2() {
    }

    public static void b(d_2 continuation, Object result, l_2 onCancellation) {
        continuation.f(result);
    }

    // The form with defaults: bit 2 of mask marks onCancellation as not supplied
    public static void c(d_2 continuation, Object result, l_2 onCancellation, int mask, Object marker) {
        if ((mask & 2) != 0) {
            onCancellation = null;
        }
        b(continuation, result, onCancellation);
    }
}
