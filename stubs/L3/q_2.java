// A stand-in for the Kotlin coroutine runtime's result wrapper (kotlin.Result), under the shortened
// name that app.coroutine calls. A successful result is the value itself; a failed one is a Failure.
package L3;

public final class q_2 {
    public static final a_2 b = new a_2();

    private q_2() {
    }

    // Wraps a value (or a Failure from r_2.a) as a result: the value passes unchanged
    public static Object b(Object value) {
        return value;
    }

    // The companion object that callers read before wrapping
    public static final class a_2 {
        private a_2() {
        }
    }

    // A failed result, holding its exception
    public static final class Failure {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }

        @Override
        public String toString() {
            return "Failure(" + exception + ")";
        }
    }
}
