package android.support.v4.view.a;

/**
 * One implementation per SDK level; k picks it once and forwards every call to it.
 */
interface n {
    Object a();

    void a(Object obj, int i);

    void b(Object obj, int i);

    void a(Object obj, boolean z);

    void c(Object obj, int i);
}
