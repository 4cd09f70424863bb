/*
 * Column contract for favorites; adds nothing beyond BaseColumns' _ID and _COUNT.
 */
package cn.belrotor.launcher2;

import android.provider.BaseColumns;

interface FavoritesColumns extends BaseColumns {
}
