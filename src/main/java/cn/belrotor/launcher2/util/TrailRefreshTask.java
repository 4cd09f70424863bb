/*
 * Keeps the trail redrawing every 20 ms while it holds any points.
 */
package cn.belrotor.launcher2.util;

class TrailRefreshTask implements Runnable {
    TouchTrail trail;
    @Override
    public void run() {
    	if (trail.count > 0) {
    		trail.view.postInvalidate();
    		trail.view.postDelayed(trail.invalidateTask, 20);
    	}
    }
}
