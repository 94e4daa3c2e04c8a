// A stand-in for the Kotlin coroutine runtime's continuation (Continuation), under the shortened
// name that app.coroutine calls: f resumes it with a result (a value or an L3.q_2.Failure).
package P3;

public interface d_2 {
    g_2 getContext();

    void f(Object result);
}
