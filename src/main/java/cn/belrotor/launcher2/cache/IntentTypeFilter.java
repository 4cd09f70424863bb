/*
 * Intent predicate matching intents whose "type" string extra equals
 * ShortcutRegistry.browserShortcutName; a missing extra yields false.
 */
package cn.belrotor.launcher2.cache;

import android.content.Intent;

import cn.belrotor.launcher2.ShortcutRegistry;

final class IntentTypeFilter implements IntentPredicate {
    @Override
    public boolean accept(Intent i) {
        return ShortcutRegistry.browserShortcutName.equals(i.getStringExtra("type"));
    }
}
