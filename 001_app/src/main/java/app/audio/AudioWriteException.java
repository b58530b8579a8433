package app.audio;

/** Any sort of write error. */
public final class AudioWriteException
	extends Exception
{
	/** Can recover? */
	public final boolean recoverable;
	
	/** Error code. */
	public final int errorCode;
	
	public AudioWriteException(final int __code, final boolean __recover) {
		// The code goes into the message text and is also kept in errorCode.
		super("AudioOutput write failed: " + __code);
		
		recoverable = __recover;
		errorCode = __code;
	}
}
