package jp.co.bririnix.push;

/**
 * Decodes the Base64 payload of a push message.
 */
public class Base64
{
	/**
	 * Malformed input throws IllegalArgumentException rather than returning null.
	 */
	public static byte[] decode(String text)
	{
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
