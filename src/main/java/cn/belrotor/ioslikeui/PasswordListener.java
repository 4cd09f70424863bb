/*
 * Called with the field's full text on each editor action; that text may be empty.
 */
package cn.belrotor.ioslikeui;

/**
 * Told when a password has been entered on an IPhoneLockPasswordView.
 */
public interface PasswordListener {
    void onPasswordEntered(String password);
}
