// A stand-in for the Kotlin coroutine runtime's unit value (kotlin.Unit), under the shortened name
// that app.coroutine calls.
package L3;

public final class G_2 {
    public static final G_2 a = new G_2();

    private G_2() {
    }

    @Override
    public String toString() {
        return "Unit";
    }
}
