package android.support.v4.view.a;

import android.os.Build;

/**
 * Wraps an opaque platform object and routes each call through one implementation picked once per
 * process by SDK level, so callers never touch the platform type directly.
 */
public class k {
    private static n a;
    private final Object b;

    static {
        // Checked highest first; each branch assumes the levels above were already ruled out.
        if (Build.VERSION.SDK_INT >= 16) {
            a = new o();
        } else if (Build.VERSION.SDK_INT >= 15) {
            a = new m();
        } else if (Build.VERSION.SDK_INT >= 14) {
            a = new l();
        } else {
            a = new p();
        }
    }

    public k(Object obj) {
        this.b = obj;
    }

    public static k a() {
        return new k(a.a());
    }

    public void a(boolean z) {
        a.a(this.b, z);
    }

    public void a(int i) {
        a.b(this.b, i);
    }

    public void b(int i) {
        a.a(this.b, i);
    }

    public void c(int i) {
        a.c(this.b, i);
    }

    /**
     * Hash and equality follow only the wrapped object, so two wrappers around the same object are
     * equal.
     */
    public int hashCode() {
        if (this.b == null) {
            return 0;
        }
        return this.b.hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        k kVar = (k) obj;
        if (this.b == null) {
            if (kVar.b != null) {
                return false;
            }
        } else if (!this.b.equals(kVar.b)) {
            return false;
        }
        return true;
    }
}
