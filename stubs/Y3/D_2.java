// A stand-in for the Kotlin coroutine runtime's function-arity cast check (TypeIntrinsics), under
// the shortened name that app.coroutine calls. The blocks here are typed already, so it passes the
// block unchanged.
package Y3;

public final class D_2 {
    private D_2() {
    }

    public static Object a(Object block, int arity) {
        return block;
    }
}
