/*
 * Intent predicate matching intents whose action equals ShortcutRegistry.hubActivityAction; a null
 * action yields false.
 */
package cn.belrotor.launcher2.cache;

import android.content.Intent;

import cn.belrotor.launcher2.ShortcutRegistry;

final class IntentActionFilter implements IntentPredicate {
    @Override
    public boolean accept(Intent i) {
        return ShortcutRegistry.hubActivityAction.equals(i.getAction());
    }
}
