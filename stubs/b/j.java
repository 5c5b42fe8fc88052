// Stand-in for the Kotlin runtime's Unit under its shrunk name: a is the one instance.
package b;

public final class j {
    public static final j a = new j();

    private j() {
    }
}
