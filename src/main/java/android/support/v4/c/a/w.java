package android.support.v4.c.a;

/**
 * Level-15 variant: additionally forwards start and end calls to ab.
 */
class w extends v {
    @Override
    public void c(Object info, int start) {
        ab.a(info, start);
    }
    @Override
    public void d(Object info, int end) {
        ab.b(info, end);
    }
}
