// A stand-in for the Kotlin coroutine runtime's thread-context save and restore (ThreadContext),
// under the shortened name that app.coroutine calls. The context holds no thread-context elements,
// so there is nothing to save (c returns null) or restore (a does nothing).
package m4;

import P3.g_2;

public final class J_2 {
    private J_2() {
    }

    public static Object c(g_2 context, Object countOrElement) {
        return null;
    }

    public static void a(g_2 context, Object oldValue) {
    }
}
