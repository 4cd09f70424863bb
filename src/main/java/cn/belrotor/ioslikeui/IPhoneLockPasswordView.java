/*
 * An EditText set in its constructor to hidden numeric input. Any editor action, not only done,
 * reports the current text to the listener, and reset clears the field for another try.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The numeric passcode field of the lock screens: the keyboard's done action hands the digits
 * to the PasswordListener.
 */
public class IPhoneLockPasswordView extends EditText {
    private PasswordListener passwordListener;

    public IPhoneLockPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    public void setOnPasswordLister(PasswordListener listener) {
        passwordListener = listener;
    }

    @Override
    public void onEditorAction(int actionCode) {
        // The listener gets the text after the default action has run; with no listener set, the
        // typed text simply stays in the field.
        super.onEditorAction(actionCode);
        if (passwordListener != null) {
            passwordListener.onPasswordEntered(getText().toString());
        }
    }

    public void reset() {
        setText("");
    }
}
