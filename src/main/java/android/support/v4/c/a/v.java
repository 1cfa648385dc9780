package android.support.v4.c.a;

/**
 * Level-14 variant: action, granularity and clickable calls go to aa, while start and end stay
 * no-ops.
 */
class v extends z {
    @Override
    public void a(Object info, int action) {
        aa.a(info, action);
    }

    @Override
    public void b(Object info, int granularities) {
        aa.b(info, granularities);
    }
    @Override
    public void a(Object info, boolean clickable) {
        aa.a(info, clickable);
    }
}
