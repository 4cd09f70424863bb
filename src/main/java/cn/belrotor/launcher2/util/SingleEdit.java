/*
 * EditText that opens or closes the soft keyboard for itself through InputMethodManager, and skips
 * the request when that service is unavailable.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SingleEdit extends EditText {
    public SingleEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 
    public SingleEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public SingleEdit(Context context) {
        super(context);
    }
    
    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
     public void showKeyboard() {
         InputMethodManager imm = getInputMethodManager();
         if (imm != null) {
             imm.showSoftInput(this, 0);
         }
     }

     public void hideKeyboard() {
         InputMethodManager imm = getInputMethodManager();
         if (imm != null) {
             // The request names this view's window by its token, which is null while the view is
             // not attached to a window.
             imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
         }
     }
   
}
