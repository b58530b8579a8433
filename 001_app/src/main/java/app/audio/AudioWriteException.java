package app.audio;

import app.player.tasks.Formatter;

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
		super(Formatter.concat("AudioOutput write failed: ", __code));
		
		recoverable = __recover;
		errorCode = __code;
	}
}
