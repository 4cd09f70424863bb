/*
 * Handler tied to a WidgetScrollContainer through WeakHandler. Message 101 passes arg1 to the
 * container's handleWidgetMessage when onFinished still returns a container, and every message is
 * then passed on to the superclass handler.
 */
package cn.belrotor.launcher2;

import android.os.Message;

class WidgetGroupHandler extends cn.belrotor.launcher2.util.WeakHandler
{
    public WidgetGroupHandler(WidgetScrollContainer tracker)
    {
        super(tracker);
    }

    @Override
    public void handleMessage(Message message)
    {
        WidgetScrollContainer tracker = (WidgetScrollContainer) onFinished();

        switch(message.what)
        {
            case 101:
                if (tracker != null) tracker.handleWidgetMessage(message.arg1);
                break;
        }

        super.handleMessage(message);
    }
}
