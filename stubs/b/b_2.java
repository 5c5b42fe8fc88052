// Stand-in for the Kotlin runtime's Lazy under its shrunk name: a() gives the value, computed once.
package b;

public interface b_2<T> {
    T a();
}
