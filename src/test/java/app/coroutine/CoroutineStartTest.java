/*
 * Exercises CoroutineStarter and CoroutineUndispatcher directly, using Java lambdas as suspend
 * blocks that take their continuation as the last argument. Every start reports to one shared
 * completion that records what resumeWith receives. A success arrives as the plain value and a
 * failure as Result.Failure, which are the boxed forms of Kotlin's Result. The empty context has
 * no dispatcher, so blocks run on the calling thread and results can be checked right after each
 * call.
 */
package app.coroutine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.internal.ScopeCoroutine;

public class CoroutineStartTest {
    /**
     * Results are added in call order, so the expected lists also check ordering.
     */
    private final List<Object> results = new ArrayList<>();
    private final CoroutineContext context = EmptyCoroutineContext.INSTANCE;
    private final Continuation<Object> completion = new Continuation<Object>() {
        @Override
        public CoroutineContext getContext() {
            return context;
        }

        @Override
        public void resumeWith(Object result) {
            results.add(result);
        }
    };

    @Test
    public void starterResumesCompletionWithBlockResult() {
        CoroutineStarter.startCoroutine(c -> 42, completion);
        // The $default bridge is the method Kotlin generates for calls that leave defaulted
        // parameters out, and its mask marks which ones to default.
        CoroutineStarter.startCoroutineCancellable$default((r, c) -> 42, null, completion, null, 4, null);

        assertEquals(List.of(42, 42), results);
    }

    @Test
    public void undispatcherResumesCompletionWithBlockResult() {
        CoroutineUndispatcher.startUndispatched(c -> 42, completion);
        CoroutineUndispatcher.startUndispatched((r, c) -> 42, null, completion);

        assertEquals(List.of(42, 42), results);
        // startUndispatchedOrReturn hands the block's value straight back to its caller.
        assertEquals(42, CoroutineUndispatcher.startUndispatchedOrReturn(
                new ScopeCoroutine<>(context, completion), null, (r, c) -> 42));
    }

    @Test
    public void failureResumesCompletionOrIsRethrown() {
        IllegalStateException boom = new IllegalStateException("boom");
        // The same exception instance is thrown everywhere, so assertSame can show it is passed on
        // unwrapped.
        Function1<Object, Object> failing = c -> {
            throw boom;
        };
        CoroutineStarter.startCoroutine(failing, completion);
        CoroutineUndispatcher.startUndispatched(failing, completion);
        CoroutineUndispatcher.startUndispatched((r, c) -> failing.invoke(c), null, completion);

        assertEquals(3, results.size());
        for (Object result : results) {
            // Kotlin represents a failed Result as a Result.Failure whose exception field holds
            // the throwable.
            assertSame(boom, ((Result.Failure) result).exception);
        }
        // The OrReturn form rethrows to the caller without resuming the completion. results stays
        // at three here, as the count of four below, after one more failure, shows.
        assertSame(boom, assertThrows(IllegalStateException.class, () -> CoroutineUndispatcher
                .startUndispatchedOrReturn(new ScopeCoroutine<>(context, completion), null, (r, c) -> failing.invoke(c))));

        // A failure while starting resumes the fatal completion and still reaches the caller.
        Continuation<Object> broken = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return context;
            }

            @Override
            public void resumeWith(Object result) {
                throw boom;
            }
        };
        assertSame(boom, assertThrows(IllegalStateException.class,
                () -> CoroutineStarter.startCancellable(broken, completion)));
        // The fourth entry is the failure the completion received from the broken start.
        assertEquals(4, results.size());
        assertSame(boom, ((Result.Failure) results.get(3)).exception);
    }

    @Test
    public void suspendedBlockCompletesOnceWithLaterValue() {
        List<Continuation<Object>> later = new ArrayList<>();
        // Returning COROUTINE_SUSPENDED tells the starter the block has not finished. Its
        // continuation is kept so it can be resumed by hand.
        Function1<Object, Object> suspending = c -> {
            later.add((Continuation<Object>) c);
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        };
        Function2<Object, Object, Object> suspendingWithReceiver = (r, c) -> suspending.invoke(c);
        CoroutineStarter.startCoroutine(suspending, completion);
        CoroutineStarter.startCoroutineCancellable(suspendingWithReceiver, null, completion, null);
        CoroutineUndispatcher.startUndispatched(suspending, completion);
        // The OrReturn form passes the suspended marker back to its caller.
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), CoroutineUndispatcher.startUndispatchedOrReturn(
                new ScopeCoroutine<>(context, completion), null, suspendingWithReceiver));
        // Nothing completes while all four blocks are suspended.
        assertTrue(results.isEmpty());

        for (int i = 0; i < later.size(); i++) {
            // Each continuation is resumed with its index, so 0 to 3 in results shows every start
            // completed exactly once, in order, with the value given later.
            later.get(i).resumeWith(i);
        }

        assertEquals(List.of(0, 1, 2, 3), results);
    }
}
