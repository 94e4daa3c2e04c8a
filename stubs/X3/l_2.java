// A stand-in for the Kotlin coroutine runtime's one-argument block (Function1), under the shortened
// name that app.coroutine calls: a suspend block takes its continuation and returns its value or
// the suspended marker Q3.b_2.d().
package X3;

public interface l_2 {
    Object invoke(Object continuation);
}
