package cn.belrotor.launcher2;

/**
 * The settings lock's password row: as the pattern row, for lock type 1.
 */
class PasswordClickListener extends PatternClickListener {
    PasswordClickListener(SettingsLockActivity activity) {
        super(activity, 1);
    }
}
