// Stand-in for the Kotlin runtime's property reference (PropertyReference1Impl) under its shrunk name;
// nothing reads the owner, name or signature, so none is kept.
package b.c.b;

import b.f.e;

public class q implements e {
    public q(Object owner, String name, String signature) {
    }
}
