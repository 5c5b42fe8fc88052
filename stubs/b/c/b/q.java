// Stand-in for the Kotlin runtime's property reference (PropertyReference1Impl) under its shrunk name.
package b.c.b;

import b.f.e;

public class q implements e {
    private final Object owner;
    private final String name;
    private final String signature;

    public q(Object owner, String name, String signature) {
        this.owner = owner;
        this.name = name;
        this.signature = signature;
    }
}
