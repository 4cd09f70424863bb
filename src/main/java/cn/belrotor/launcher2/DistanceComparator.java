/*
 * Orders sortable items by ascending distance.
 */
package cn.belrotor.launcher2;

import android.content.Context;

/* Sort the icons in according to the distance */
public class DistanceComparator extends ItemSorter {

	public DistanceComparator(Context context) {
		super(context);
	}

	@Override
	protected int compare(Context context, SortableItem item1, SortableItem item2) {

		double d = item1.getDistance(context) - item2.getDistance(context);
		// Reduces the double difference to its sign; for distances 2.5 and 2.0 this gives 1, where
		// an int cast would truncate 0.5 to 0.
		return (d > 0) ? 1 : ((d < 0) ? -1 : 0 );
	}
}
