/*
 * String resource ids of the rating dialogs, as constants: a title, a message and a button label
 * for each licence state (activation, warning, denied, expired, upgrade, invalid, clock error,
 * trial), plus the renewal, retry and contact texts and the generic dialog buttons.
 */
package mobi.ralvoto.resource;

import mobi.ralvoto.R;

public final class StringIds {
    public static final int title_activation = R.string.rating_title_activation;
    public static final int title_warning = R.string.rating_title_warning;
    public static final int title_denied = R.string.rating_title_denied;
    public static final int title_expired = R.string.rating_title_expired;
    public static final int title_upgrade = R.string.rating_title_upgrade;
    public static final int title_invalid = R.string.rating_title_invalid;
    public static final int title_clock_error = R.string.rating_title_clock_error;
    public static final int title_trial = R.string.rating_title_trial;
    public static final int msg_warning = R.string.rating_msg_warning;
    public static final int msg_denied = R.string.rating_msg_denied;
    public static final int msg_activation = R.string.rating_msg_activation;
    public static final int msg_renewal = R.string.rating_msg_renewal;
    public static final int msg_expired = R.string.rating_msg_expired;
    public static final int msg_upgrade = R.string.rating_msg_upgrade;
    public static final int msg_invalid = R.string.rating_msg_invalid;
    public static final int msg_retry = R.string.rating_msg_retry;
    public static final int msg_contact = R.string.rating_msg_contact;
    public static final int msg_trial = R.string.rating_msg_trial;
    public static final int msg_clock_error = R.string.rating_msg_clock_error;
    /**
     * button_positive is its own resource, separate from POSITIVE_BUTTON despite the similar
     * names.
     */
    public static final int button_positive = R.string.rating_button_positive;
    public static final int button_ok = R.string.rating_button_ok;
    public static final int button_activate = R.string.rating_button_activate;
    public static final int button_renewal = R.string.rating_button_renewal;
    public static final int button_expired = R.string.rating_button_expired;
    public static final int button_upgrade = R.string.rating_button_upgrade;
    public static final int button_retry = R.string.rating_button_retry;
    public static final int button_trial = R.string.rating_button_trial;
    /**
     * POSITIVE_BUTTON points at the same resource as button_ok, so editing that text changes both;
     * NEGATIVE_BUTTON is the only constant for the cancel text.
     */
    public static final int POSITIVE_BUTTON = R.string.rating_button_ok;
    public static final int NEGATIVE_BUTTON = R.string.rating_button_cancel;
}
