// A stand-in for the Kotlin coroutine runtime's scope coroutine (ScopeCoroutine), under the
// shortened name that app.coroutine calls. It has no children, so d0 completes it at once; a
// block that suspended resumes it later with f, which passes the result on to uCont.
package m4;

import L3.q_2;
import L3.r_2;

import P3.d_2;
import P3.g_2;

import h4.u_2;

public class B_2 implements d_2 {
    private final g_2 context;
    private final d_2 uCont;

    public B_2(g_2 context, d_2 uCont) {
        this.context = context;
        this.uCont = uCont;
    }

    @Override
    public g_2 getContext() {
        return context;
    }

    // Completes with a result (a value or a u_2) and returns the final state
    public Object d0(Object proposedUpdate) {
        return proposedUpdate;
    }

    @Override
    public void f(Object result) {
        Object state = d0(result instanceof q_2.Failure
                ? new u_2(((q_2.Failure) result).exception, false, 2, null) : result);
        uCont.f(state instanceof u_2 ? r_2.a(((u_2) state).a) : state);
    }
}
