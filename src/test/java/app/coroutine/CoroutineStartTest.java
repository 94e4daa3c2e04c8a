package app.coroutine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import L3.q_2;
import P3.d_2;
import P3.g_2;
import Q3.b_2;
import X3.l_2;
import X3.p_2;
import m4.B_2;

public class CoroutineStartTest {
    private final List<Object> results = new ArrayList<>();
    private final g_2 context = new g_2() {
    };
    private final d_2 completion = new d_2() {
        @Override
        public g_2 getContext() {
            return context;
        }

        @Override
        public void f(Object result) {
            results.add(result);
        }
    };

    @Test
    public void starterResumesCompletionWithBlockResult() {
        CoroutineStarter.startCoroutine(c -> 42, completion);
        CoroutineStarter.startCoroutineCancellable$default((r, c) -> 42, null, completion, null, 4, null);

        assertEquals(List.of(42, 42), results);
    }

    @Test
    public void undispatcherResumesCompletionWithBlockResult() {
        CoroutineUndispatcher.startUndispatched(c -> 42, completion);
        CoroutineUndispatcher.startUndispatched((r, c) -> 42, null, completion);

        assertEquals(List.of(42, 42), results);
        assertEquals(42, CoroutineUndispatcher.startUndispatchedOrReturn(
                new B_2(context, completion), null, (r, c) -> 42));
    }

    @Test
    public void failureResumesCompletionOrIsRethrown() {
        IllegalStateException boom = new IllegalStateException("boom");
        l_2 failing = c -> {
            throw boom;
        };
        CoroutineStarter.startCoroutine(failing, completion);
        CoroutineUndispatcher.startUndispatched(failing, completion);
        CoroutineUndispatcher.startUndispatched((r, c) -> failing.invoke(c), null, completion);

        assertEquals(3, results.size());
        for (Object result : results) {
            assertSame(boom, ((q_2.Failure) result).exception);
        }
        assertSame(boom, assertThrows(IllegalStateException.class, () -> CoroutineUndispatcher
                .startUndispatchedOrReturn(new B_2(context, completion), null, (r, c) -> failing.invoke(c))));

        // A failure while starting resumes the fatal completion and still reaches the caller.
        d_2 broken = new d_2() {
            @Override
            public g_2 getContext() {
                return context;
            }

            @Override
            public void f(Object result) {
                throw boom;
            }
        };
        assertSame(boom, assertThrows(IllegalStateException.class,
                () -> CoroutineStarter.startCancellable(broken, completion)));
        assertEquals(4, results.size());
        assertSame(boom, ((q_2.Failure) results.get(3)).exception);
    }

    @Test
    public void suspendedBlockCompletesOnceWithLaterValue() {
        List<d_2> later = new ArrayList<>();
        l_2 suspending = c -> {
            later.add((d_2) c);
            return b_2.d();
        };
        p_2 suspendingWithReceiver = (r, c) -> suspending.invoke(c);
        CoroutineStarter.startCoroutine(suspending, completion);
        CoroutineStarter.startCoroutineCancellable(suspendingWithReceiver, null, completion, null);
        CoroutineUndispatcher.startUndispatched(suspending, completion);
        assertSame(b_2.d(), CoroutineUndispatcher.startUndispatchedOrReturn(
                new B_2(context, completion), null, suspendingWithReceiver));
        assertTrue(results.isEmpty());

        for (int i = 0; i < later.size(); i++) {
            later.get(i).f(i);
        }

        assertEquals(List.of(0, 1, 2, 3), results);
    }
}
