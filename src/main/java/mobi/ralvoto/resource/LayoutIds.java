/*
 * Layout id of the rating dialog's content, kept as a constant for the dialog code.
 */
package mobi.ralvoto.resource;

import mobi.ralvoto.R;

public final class LayoutIds {
    public static final int dialog_content = R.layout.dialog_content;
}
