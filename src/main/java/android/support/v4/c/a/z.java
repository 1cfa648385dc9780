package android.support.v4.c.a;

/**
 * Fallback below SDK 14, where every call is silently ignored.
 */
class z implements x {
    @Override
    public void c(Object info, int start) {
    }
    @Override
    public void d(Object info, int end) {
    }

    @Override
    public void a(Object info, int action) {
    }
    @Override
    public void b(Object info, int granularities) {
    }
    @Override
    public void a(Object info, boolean clickable) {
    }
}
