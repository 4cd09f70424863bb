/*
 * Holds a public-key substring and the offset where it starts.
 */
package mobi.ralvoto.rating;

public class SignatureSlice {
	public int index = 0;
	public String signature = null;
}
