// Stand-in for the Kotlin runtime's lazy() under its shrunk name; hands on to kotlin-stdlib's lazy.
package b;

import b.c.a.a_2;

public final class c_2 {
    private c_2() {
    }

    public static <T> b_2<T> a(a_2<? extends T> initializer) {
        kotlin.Lazy<T> lazy = kotlin.LazyKt.lazy(initializer::invoke);
        return lazy::getValue;
    }
}
