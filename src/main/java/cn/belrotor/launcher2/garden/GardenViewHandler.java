/*
 * Handles delayed force-snap requests for a GardenView. When a request is still current and the
 * user is long-pressing on a visible launcher, it snaps the current screen to the CellLayout's
 * target child.
 */
package cn.belrotor.launcher2.garden;

import android.os.Message;
import android.view.View;

import cn.belrotor.launcher2.CellLayout;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.util.WeakHandler;

class GardenViewHandler extends WeakHandler {
	public GardenViewHandler(GardenView view) {
		super(view);
	}
	
	@Override
	public void handleMessage(Message msg) {
        GardenView host = (GardenView)onFinished();
        if (host == null) {
            super.handleMessage(msg);
            return;
        }

        switch (msg.what) {
	    	//ForceSnapToNext
	    	case 100: {
	    		// A zero id never matches, and an id that differs from forceSnapId is ignored.
	    		// This makes a message stale once the view changes forceSnapId.
	    		if(host.forceSnapId != 0 && host.forceSnapId == msg.arg1) {						
					// Touch state 0 is required, so a snap never starts while another touch state
					// is active.
					if(Launcher.isLauncherVisible() && host.isLongClicking() && host.getTouchState()==0) {
						View longClickCellLayout = host.getScreenView(host.getCurrentScreen());						
						if(longClickCellLayout instanceof CellLayout) {
							View targetChild = ((CellLayout) longClickCellLayout).getTargetChild();							
							if(targetChild != null) { 
								host.forceSnapToChild(targetChild);
							}
						}
					}
					
				}
				break;
	    	}
        }
        // The base handler runs for every message, matched or not, after the switch.
        super.handleMessage(msg);
	}
}
