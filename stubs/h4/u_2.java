// A stand-in for the Kotlin coroutine runtime's exceptional completion state
// (CompletedExceptionally), under the shortened name that app.coroutine calls; a is its cause.
package h4;

public final class u_2 {
    public final Throwable a;

    // The form with defaults (handled false); handled and marker are not used here
    public u_2(Throwable cause, boolean handled, int mask, Object marker) {
        this.a = cause;
    }
}
