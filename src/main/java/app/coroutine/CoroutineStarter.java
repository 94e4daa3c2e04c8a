package app.coroutine;

import L3.G_2;
import L3.q_2;
import L3.r_2;

import P3.d_2;

import Q3.b_2;

import X3.l_2;
import X3.p_2;

import m4.k_2;

public abstract class CoroutineStarter {
    // Resumes the completion with the failure, then rethrows it
    private static final void resumeWithException(d_2 $this$resumeWithException, Throwable exception) {
        q_2.a_2 companion = q_2.b;
        $this$resumeWithException.f(q_2.b(r_2.a(exception)));
        throw sneakyThrow(exception);
    }

    /**
     * A throwable from starting resumes fatalCompletion, not delegate, and is then rethrown to the
     * caller.
     */
    public static final void startCancellable(d_2 delegate, d_2 fatalCompletion) {
        try {
            d_2 intercepted = b_2.c(delegate);
            q_2.a_2 companion = q_2.b;
            k_2.c(intercepted, q_2.b(G_2.a), null, 2, null);
        } catch (Throwable e) {
            resumeWithException(fatalCompletion, e);
        }
    }

    /**
     * A failure while starting resumes completion with it and still propagates to the caller.
     */
    public static final void startCoroutine(l_2 $this$startCoroutine, d_2 completion) {
        try {
            d_2 intercepted = b_2.c(b_2.a($this$startCoroutine, completion));
            q_2.a_2 companion = q_2.b;
            k_2.c(intercepted, q_2.b(G_2.a), null, 2, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }

    }

    public static void startCoroutineCancellable$default(p_2 block, Object receiver, d_2 completion, l_2 onCancellation, int mask, Object marker) {
        // Bit 4 of mask marks onCancellation as not supplied, so it becomes null. Other bits and
        // marker are ignored.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }

        startCoroutineCancellable(block, receiver, completion, onCancellation);
    }

    public static final void startCoroutineCancellable(p_2 $this$startCoroutineCancellable, Object receiver, d_2 completion, l_2 onCancellation) {
        try {
            d_2 intercepted = b_2.c(b_2.b($this$startCoroutineCancellable, receiver, completion));
            q_2.a_2 companion = q_2.b;
            k_2.b(intercepted, q_2.b(G_2.a), onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }

    }

    // Throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type only lets callers write throw sneakyThrow(e) so Java
        // treats that path as ending; the method never returns.
        throw (T) thrown;
    }
}
