package mobi.ralvoto.wallpaper.loader;

/**
 * Receives a finished load task together with its request.
 */
interface ResultCallback 
{
	public void onTaskComplete(LoadTask task, LoadRequest request);
}
