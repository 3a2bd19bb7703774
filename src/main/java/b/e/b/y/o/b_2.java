/*
 * Picks one instance once at class load, a_2 when e.b() is below 9 and c otherwise; a() hands that
 * same instance to every caller.
 */
package b.e.b.y.o;

import b.e.b.y.e;

import java.lang.reflect.AccessibleObject;

public abstract class b_2 {
    private static final b_2 a;

    public static b_2 a() {
        return a;
    }

    public abstract void a(AccessibleObject object);

    static {
        b_2 accessHelper;
        if (e.b() < 9) {
            accessHelper = new a_2();
        } else {
            accessHelper = new c();
        }
        a = accessHelper;
    }
}
