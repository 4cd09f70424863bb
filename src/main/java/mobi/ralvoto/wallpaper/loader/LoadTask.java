/*
 * Runs one LoadRequest on an AsyncTask. The background step calls the request's callback, and
 * onPostExecute then calls its fallback on the UI thread. A request can be started at once with
 * setRequest, or stored with setDelayedRequest and started later by resume. The executed flag
 * guards only resume, since AsyncTask allows a single execute per instance.
 */
package mobi.ralvoto.wallpaper.loader;

import android.os.AsyncTask;

public class LoadTask extends AsyncTask
{
	LoaderListener listener;
	int priority;
	int kind;
	boolean executed = false;
	LoadRequest queued = null;
	int state;
	
	LoadTask(int kind) {
		this.kind = kind;
	}
	protected LoadRequest process(LoadRequest... params)
	{				
		// Any params length other than one returns null, which makes finish skip the fallback.
		if (params.length != 1) return null;
		// Runs on the AsyncTask worker thread, so this callback must not touch views.
		params[0].callback.onTaskComplete(this, params[0]);
		return params[0];
	}
	protected void reportProgress(Integer... incomingData)
	{		
		// Only kind -600 forwards progress, passing the first value to the listener; other kinds
		// ignore it.
		switch(kind)
		{	
		case -600:
		{
			if (listener != null)
				listener.onLoadCompleted(incomingData[0]);
			break;
		}
		}
	}
	
	/**
	 * Can be called from the worker thread; AsyncTask delivers the values to onProgressUpdate on
	 * the UI thread.
	 */
	void publish(Integer... incomingData)
	{
		this.publishProgress(incomingData);
	}
	
	protected void finish(LoadRequest req)
	{
		// A null result means process rejected the params, so no fallback runs; a non-null request
		// must have a non-null fallback.
		if (req != null) {
			req.fallback.onTaskComplete(this, req);
		}
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return process((LoadRequest[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		finish((LoadRequest)result);
	}
	
	@Override
	protected void onProgressUpdate(Object[] incomingData)
	{
		reportProgress((Integer[])incomingData);
	}
	
	
	void setPriority(int priority)
	{
		this.priority = priority;
		// Process.setThreadPriority changes the priority of the thread that calls this method.
		android.os.Process.setThreadPriority(priority);
	}
	
	void setRequest(LoadRequest req)
	{
		// Executes immediately whatever executed says, so calling it after resume or a second time
		// makes AsyncTask throw IllegalStateException.
		this.execute(new LoadRequest[]{req});
		executed = true;
	}
	
	void resume()
	{
		// resume runs at most once: executed is set even when no request is queued, so a request
		// stored afterwards never runs from here.
		if (!executed) {
			if (queued != null) {
				this.execute(new LoadRequest[]{queued});
			}
			executed = true;
		}
	}
	
	/**
	 * Only stores the request; it runs when resume is called.
	 */
	void setDelayedRequest(LoadRequest req)
	{
		queued = req;
	}
	
	void setListener(LoaderListener listener)
	{
		this.listener = listener;
	}
	
	int getPriority()
	{
		return priority;
	}
	
	/** 0 running, 19 a page task parked until cancelStale resumes it. */
	void setState(int state)
	{
		// Only stores the value, which getState returns.
		this.state = state;
	}
	
	int getState()
	{
		return state;
	}
}
