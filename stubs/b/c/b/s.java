// Stand-in for the Kotlin runtime's reflection factory (Reflection) under its shrunk name: the class
// and the property reference stand for themselves.
package b.c.b;

public final class s {
    private s() {
    }

    public static Object a(Class<?> javaClass) {
        return javaClass;
    }

    public static Object a(q reference) {
        return reference;
    }
}
