package cn.belrotor.launcher2.util;

class TrailPoint {
    int posX;
    int posY;
    int color;
    /**
     * Slots are reused by the ring buffer, so all of these fields are overwritten on each new
     * point.
     */
    long time; //time in 20ms units, set to 0 when the trail ends

    final TouchTrail owner;

    TrailPoint(TouchTrail owner_) {
    	owner = owner_;
    }
}
