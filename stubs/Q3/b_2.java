// A stand-in for the Kotlin coroutine runtime's intrinsics (createCoroutineUnintercepted,
// intercepted, COROUTINE_SUSPENDED), under the shortened name that app.coroutine calls.
package Q3;

import L3.q_2;
import L3.r_2;

import P3.d_2;
import P3.g_2;

import X3.l_2;
import X3.p_2;

public final class b_2 {
    private static final Object SUSPENDED = new Object() {
        @Override
        public String toString() {
            return "COROUTINE_SUSPENDED";
        }
    };

    private b_2() {
    }

    // The marker a block returns when it will resume its continuation itself later
    public static Object d() {
        return SUSPENDED;
    }

    // A continuation that runs block on its first resume and then resumes completion
    public static d_2 a(l_2 block, d_2 completion) {
        return new BlockContinuation(block, completion);
    }

    // Same, for a block with a receiver
    public static d_2 b(p_2 block, Object receiver, d_2 completion) {
        return new BlockContinuation(continuation -> block.m(receiver, continuation), completion);
    }

    // No dispatcher is used here, so the continuation is its own intercepted form
    public static d_2 c(d_2 continuation) {
        return continuation;
    }

    private static final class BlockContinuation implements d_2 {
        private final l_2 body;
        private final d_2 completion;
        private boolean started;

        BlockContinuation(l_2 body, d_2 completion) {
            this.body = body;
            this.completion = completion;
        }

        @Override
        public g_2 getContext() {
            return completion.getContext();
        }

        @Override
        public void f(Object result) {
            // A later resume comes from a block that returned the suspended marker: it carries the
            // block's result on to the completion.
            if (started || result instanceof q_2.Failure) {
                completion.f(result);
                return;
            }
            started = true;
            Object value;
            try {
                value = body.invoke(this);
            } catch (Throwable e) {
                completion.f(r_2.a(e));
                return;
            }
            if (value != SUSPENDED) {
                completion.f(value);
            }
        }
    }
}
