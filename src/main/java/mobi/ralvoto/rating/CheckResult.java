/*
 * Holds the outcome of one licence check, filled field by field by LicenseClient.check.
 */
package mobi.ralvoto.rating;

/**
 * One licence check answer. code is the transport outcome (1 network, 2 timeout, 3 bad reply,
 * 200 parsed); the other fields come from the server's reply.
 */
public class CheckResult {
	/**
	 * The defaults make an unfilled result read as a failed check; check sets code to 200 only
	 * after every field has been read from the reply.
	 */
	public int code = 0;
	public String status = "error";
	public String message = "error";
	/**
	 * Expiry as epoch seconds.
	 */
	public long expirySeconds = 0;
	/**
	 * 0 offline, 1 grace, 2 online, 3 legacy.
	 */
	public int mode = 0;
	public String url = null;
	public String renewUrl = null;
	public String errorUrl = null;
	public String config = null;
	/**
	 * The package the check asked about.
	 */
	public String packageName = null;
	/**
	 * The package whose licence failed, which the caller may ask to remove.
	 */
	public String apkName = null;
}
