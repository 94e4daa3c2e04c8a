// A stand-in for the Kotlin coroutine runtime's two-argument block (Function2), under the shortened
// name that app.coroutine calls: a suspend block with a receiver takes the receiver and its
// continuation and returns its value or the suspended marker Q3.b_2.d().
package X3;

public interface p_2 {
    Object m(Object receiver, Object continuation);
}
