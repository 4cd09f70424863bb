/*
 * Draws a fading colored trail behind a touch gesture. Points fill a fixed-size ring buffer, where
 * head indexes the oldest point and count says how many are held; times are in 20 ms units. The
 * first point posts invalidateTask to start redraws, and draw connects the live points while
 * dropping expired ones from the head.
 */
package cn.belrotor.launcher2.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class TouchTrail {
    int count;
    private int capacity;
    private int head;
    private TrailPoint[] points;
    View view;
    Runnable invalidateTask;
    private int currentColor;
    private int pointerId;
  
	private TrailPoint addPoint(int x, int y) {
		// With capacity 4, head 2 and count 4, i is 6 and wraps to 2, and head moves to 3. The
		// oldest point is overwritten and becomes the newest.
		int i = head + count;
		if (count == capacity) {
			head++;
			if (head >= capacity) head -= capacity;
		} else {
			count++;
		}
		if (i >= capacity) i -= capacity;
		TrailPoint pt = points[i];
		if (pt == null) {
			pt = new TrailPoint(this);
			points[i] = pt;
		}
		pt.posX = x;
		pt.posY = y;
		pt.color = currentColor;
		pt.time = System.currentTimeMillis() / 20;
		return pt;	
	}
	
	private int randomColor() {
		//random color with one channel raised
		int ret = (int)(Math.random() * 16777216);
		int i = ((int)(Math.random() * 3))*8;
		// One of the three 8-bit channels gets a value of at least 160.
		ret = ret & ~(255 << i) | ((int)(Math.random() * 128 + 160) << i);
		
		return ret;
	}
	
	public void startTrail(int x, int y) {
		currentColor = randomColor();		
		addPoint(x,y);
		if (count == 1) view.post(invalidateTask);
	}
	
	public void continueTrail(int x, int y) {
		addPoint(x,y);
		if (count == 1) view.post(invalidateTask);
	}
	
	public void endTrail() {
		TrailPoint pt = addPoint(0, 0);
		// Time 0 is older than draw's cutoff, so this marker breaks the line and the next gesture
		// does not join this one.
		pt.time = 0;
	}

	/** 
	 * Helper if your parent ViewGroup needs to handle touch events
	 * 
	 * @param worldX horizontal offset added to the touch position
	 * @param worldY vertical offset added to the touch position
	 * @param event the touch event
	 */
	public void onTouchEvent(int worldX, int worldY, android.view.MotionEvent event) {
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			pointerId = event.getPointerId(0);
			// Only the first pointer is tracked, and the trail is drawn 128 px above the touch.
			startTrail((int)x + worldX, (int)y + (worldY - 128));
		} else if (action == MotionEvent.ACTION_MOVE) {
			final int pointerIndex = event.findPointerIndex(pointerId);
			if (pointerIndex == -1) {
	            Logger.error("Action_Move", "pointerIndex == -1");	
			}else {
			float x = event.getX(pointerIndex);
			float y = event.getY(pointerIndex);
			continueTrail((int)x + worldX, (int)y + (worldY - 128));
		}
		} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			endTrail();
		}		
	}
	
	public void draw(Canvas canvas) {		
        Paint paint = new Paint();
        paint.setStrokeWidth(4);
        long lifetime = 250;
        long lastAlive = System.currentTimeMillis() / 20 - lifetime;
        
        boolean connected = true;
        int lastX = 0, lastY = 0;
        int i = head, n = count;
        while (n > 0) {
        	TrailPoint pt = points[i];
        	if (pt.time > lastAlive) {
        		if (connected) {
        			connected = false;
        			lastX = pt.posX;
        			lastY = pt.posY;
        		} else {
        			// Alpha falls with age over the 250-unit (5 s) lifetime. A point 125 units old
        			// gets a = 127, and multiplying by 0x1000000 moves it into the alpha byte
        			// above the 24-bit color.
        			int a = (int)(255 * (pt.time - lastAlive) / lifetime);
                	paint.setColor((a * 0x1000000) + pt.color);
                	canvas.drawLine(lastX, lastY, pt.posX, pt.posY, paint);
                	
                	lastX = pt.posX;
                	lastY = pt.posY;
        		}	
        	} else {
        		connected = true;
        		// Only expired points at the head are dropped. Because i then equals the new head,
        		// a run of leading expired points is removed entirely, while later expired points
        		// only break the line.
        		if (i == head) {
        			count--;
        			head++;
        			if (head >= capacity) head -= capacity;
        		}	
        	}
        	
        	i++;
        	if (i >= capacity) i -= capacity;
        	n--;      	
        }
	}

}
