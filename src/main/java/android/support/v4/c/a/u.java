package android.support.v4.c.a;

import android.os.Build;

public class u {
    private static x a;
    private final Object b;
    static {
        // Picks the implementation once, at class load, from the running SDK level, newest first;
        // below level 14, z is used.
        if (Build.VERSION.SDK_INT >= 16) {
            a = new y();
        } else if (Build.VERSION.SDK_INT >= 15) {
            a = new w();
        } else if (Build.VERSION.SDK_INT >= 14) {
            a = new v();
        } else {
            a = new z();
        }
    }

    public u(Object info) {
        this.b = info;
    }

    public void a(int action) {
        a.a(b, action);
    }
    public void a(boolean clickable) {
        a.a(b, clickable);
    }
    public void b(int granularities) {
        a.b(b, granularities);
    }
    public void c(int start) {
        a.c(b, start);
    }
    public void d(int end) {
        a.d(b, end);
    }
    /**
     * Equality and hash follow the wrapped object, so two wrappers around the same info are equal;
     * a null info hashes to 0.
     */
    @Override
    public int hashCode() {
        return b == null ? 0 : b.hashCode();
    }
    @Override
    public boolean equals(Object o) {
        boolean equal = true;
        if (this != o) {
            if (o == null) {
                equal = false;
            } else if (getClass() != o.getClass()) {
                equal = false;
            } else {
                u other = (u) o;
                if (b == null) {
                    if (other.b != null) equal = false;
                } else if (!b.equals(other.b)) {
                    equal = false;
                }
            }
        }
        return equal;
    }
}
