package android.support.v4.c.a;

/**
 * Used from SDK 16 up; behaves exactly as w.
 */
class y extends w {
}
