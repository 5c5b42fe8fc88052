// Stand-in for the Kotlin runtime's function of no arguments (Function0) under its shrunk name.
package b.c.a;

public interface a_2<R> {
    R invoke();
}
