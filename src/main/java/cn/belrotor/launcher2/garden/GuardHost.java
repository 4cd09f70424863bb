/*
 * Shows the garden in place of the launcher's pages, asking through the guard view first when
 * refreshGuard calls for it. The constructor links the guard to the garden, so GardenView.close
 * can hide it, and registers this host as the guard's unlock listener. onUnlock hides the guard
 * and posts GuardRunnable, which carries this host.
 */
package cn.belrotor.launcher2.garden;

import android.view.View;

/**
 * The garden behind its guard, opened from the launcher's menu in the place of the home screen's
 * pages: the guard asks for the pattern or password first when a lock is set and the setting
 * hide_password_switch is off; the right one shows the garden (GuardRunnable).
 */
public class GuardHost implements UnlockListener, View.OnClickListener {
    final GardenView owner;
    private final GardenGuardView guard;
    private final View pages;

    public GuardHost(GardenView owner, GardenGuardView guard, View pages) {
        this.owner = owner;
        this.guard = guard;
        this.pages = pages;
        owner.guard = guard;
        guard.setLister(this);
    }

    @Override
    public void onClick(View v) {
        pages.setVisibility(View.GONE);
        // When refreshGuard returns true, the guard is shown and the garden waits for onUnlock;
        // otherwise the garden opens at once.
        if (guard.refreshGuard()) {
            guard.setVisibility(View.VISIBLE);
        } else {
            owner.update();
        }
    }

    @Override
    public void onUnlock() {
        guard.setVisibility(View.GONE);
        // Posting to the guard runs GuardRunnable on a later pass of the main thread, after the
        // guard has been hidden.
        guard.post(new GuardRunnable(this));
    }
}
