/*
 * Single-method callback carrying a boolean result, which LoadingDialog fires on back press.
 */
package mobi.ralvoto.guide.support;

public interface BooleanCallback {

    void onResult(Boolean b);

}
