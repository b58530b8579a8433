package app.audio;

/** Holds an audio format. */
public final class AudioWrapper {
	public final AudioFormat format;
	
	public AudioWrapper(final AudioFormat format, final AudioParams params) {
		// The format is stored exactly as passed, with no null check.
		this.format = format;
	}
}
