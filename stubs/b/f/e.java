// Stand-in for the Kotlin runtime's KProperty under its shrunk name.
package b.f;

public interface e {
}
