// A stand-in for the Kotlin coroutine runtime's failure factory (createFailure), under the
// shortened name that app.coroutine calls.
package L3;

public final class r_2 {
    private r_2() {
    }

    public static Object a(Throwable exception) {
        return new q_2.Failure(exception);
    }
}
