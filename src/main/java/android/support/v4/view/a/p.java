package android.support.v4.view.a;

/**
 * Fallback with no effect: a() yields null and every setter does nothing.
 */
class p implements n {
    p() {
    }

    public Object a() {
        return null;
    }

    public void a(Object obj, int i) {
    }

    public void b(Object obj, int i) {
    }

    public void a(Object obj, boolean z) {
    }

    public void c(Object obj, int i) {
    }
}
