/*
 * View id of the text view inside the rating dialog's content layout.
 */
package mobi.ralvoto.resource;

import mobi.ralvoto.R;

public final class ViewIds {
    public static final int dialog_text = R.id.dialog_text;
}
