package android.support.v4.c.a;

/**
 * Operations on an untyped info object, implemented per SDK level and chosen once by u.
 */
interface x {
    void a(Object info, int action);
    void a(Object info, boolean clickable);
    void b(Object info, int granularities);
    void c(Object info, int start);
    void d(Object info, int end);
}
