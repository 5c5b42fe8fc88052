// Stand-in for the Kotlin runtime's constructor marker (DefaultConstructorMarker) under its shrunk name.
package b.c.b;

public final class g {
    private g() {
    }
}
