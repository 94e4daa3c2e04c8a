/*
 * Starts coroutines through the dispatcher. Each public method builds or takes a continuation,
 * wraps it with the context's interceptor, and resumes it with Unit through resumeCancellableWith,
 * so the body runs wherever the dispatcher schedules it. Any throwable raised while starting is
 * passed to the completion as a failure and then rethrown to the caller.
 */
package app.coroutine;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineStarter {
    // Resumes the completion with the failure, then rethrows it
    private static final void resumeWithException(Continuation continuation, Throwable exception) {
        continuation.resumeWith(ResultKt.createFailure(exception));
        // sneakyThrow never returns; its RuntimeException return type only lets this be written as
        // a throw statement, so the compiler sees the method end here.
        throw sneakyThrow(exception);
    }

    /**
     * The continuation to run is given ready-made, and failures go to fatalCompletion rather than
     * to delegate.
     */
    public static final void startCancellable(Continuation delegate, Continuation fatalCompletion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(delegate);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable e) {
            resumeWithException(fatalCompletion, e);
        }
    }

    public static final void startCoroutine(Function1 block, Continuation completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, completion));
            // No cancellation handler applies here, so null is passed.
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }

    }

    public static void startCoroutineCancellable$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
        // Bit 4 of mask marks onCancellation as not supplied: mask 4 turns it into null, while
        // mask 0 keeps the passed value.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }

        startCoroutineCancellable(block, receiver, completion, onCancellation);
    }

    public static final void startCoroutineCancellable(Function2 block, Object receiver, Continuation completion, Function1 onCancellation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }

    }

    // Throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
