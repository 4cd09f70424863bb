package android.support.v4.view.a;

/**
 * Forwards every call to q, which touches the platform record type directly.
 */
class l extends p {
    l() {
    }

    public Object a() {
        return q.a();
    }

    public void a(Object obj, int i) {
        q.a(obj, i);
    }

    public void b(Object obj, int i) {
        q.b(obj, i);
    }

    public void a(Object obj, boolean z) {
        q.a(obj, z);
    }

    public void c(Object obj, int i) {
        q.c(obj, i);
    }
}
