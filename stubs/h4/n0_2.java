// A stand-in for the Kotlin coroutine runtime's job-state helpers (JobSupport), under the shortened
// name that app.coroutine calls: b marks a job still waiting for children, h unboxes a state.
package h4;

public final class n0_2 {
    public static final Object b = new Object() {
        @Override
        public String toString() {
            return "COMPLETING_WAITING_CHILDREN";
        }
    };

    private n0_2() {
    }

    // States are not boxed here, so a state is its value
    public static Object h(Object state) {
        return state;
    }
}
