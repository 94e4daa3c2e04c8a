// A stand-in for the Kotlin coroutine runtime's coroutine context (CoroutineContext), under the
// shortened name that app.coroutine calls. It holds no elements here.
package P3;

public interface g_2 {
}
