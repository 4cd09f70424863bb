package android.support.v4.view.a;

/**
 * SDK 16 level: forwards the same record calls as m.
 */
class o extends m {
    o() {
    }
}
