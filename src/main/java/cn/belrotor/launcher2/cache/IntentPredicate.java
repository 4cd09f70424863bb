/*
 * Boolean test over an Intent, implemented by the action and type filters.
 */
package cn.belrotor.launcher2.cache;

import android.content.Intent;

interface IntentPredicate {
    boolean accept(Intent i);
}
