package se.mirolio.gmbroadcast;

/**
 * The unchecked exception that producers and consumers report failures with.
 */
public class BroadcastException extends RuntimeException {

	/**
	 * @param cause The failure that is reported.
	 */
	public BroadcastException(Throwable cause) {
		super(cause);
	}
}
