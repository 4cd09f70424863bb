/*
 * Describes one load job for LoadTask: a kind, paging values or a category list, and two
 * ResultCallbacks. callback runs on the task's worker thread and fallback on the UI thread.
 */
package mobi.ralvoto.wallpaper.loader;

import java.util.ArrayList;

class LoadRequest 
{
	int type;
	int page;
	int count;
	ArrayList categories;
	ArrayList items;		
	
	ResultCallback callback;
	ResultCallback fallback;
	
	/**
	 * Paged form: categories is left null.
	 */
	LoadRequest(int kind, int page, int count, ArrayList items, ResultCallback callback, ResultCallback fallback)
	{
		this.callback = callback;
		this.fallback = fallback;
		
		this.page = page;
		this.count = count;
		this.items = items;	
		this.type = kind;
	}
	
	/**
	 * Category form: page and count stay 0 and items stays null.
	 */
	LoadRequest(int kind, ArrayList list, ResultCallback callback, ResultCallback fallback)
	{
		this.callback = callback;
		this.fallback = fallback;
		
		this.categories = list;			
		this.type = kind;
	}

	void release(boolean val) {
	}
}
