/*
 * Shared string constants for content that failed to load and a default domain suffix.
 */
package enc.dallas.kryptonemail.account;

public class MailConstants {

	public static final String ERROR_CONTENT_TAG = "#ONE_KRYPTO_@Error_when_loading_content@";

	public static final String ERROR_CONTENT_MESSAGE = "Email content couldn't be downloaded.";
	
	public static final String DEFAULT_DOMAIN = "@mail.example";

}
