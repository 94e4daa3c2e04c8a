// A stand-in for the Kotlin coroutine runtime's debug probes (probeCoroutineCreated), under the
// shortened name that app.coroutine calls. No probes are installed, so it returns the completion.
package R3;

import P3.d_2;

public final class h_2 {
    private h_2() {
    }

    public static d_2 a(d_2 completion) {
        return completion;
    }
}
