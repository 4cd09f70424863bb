package android.support.v4.view.a;

/**
 * SDK 15 level: the record calls k makes are the ones of SDK 14, so l's forwarding serves.
 */
class m extends l {
    m() {
    }
}
