package app.audio;

import android.content.Context;
import app.render.AudioRenderer;
import app.video.VideoSurface;

/** Holds the audio player's state. */
public final class AudioPlayerState
{
	/** Current encoding. */
	public final AudioEncoding encoding;
	
	/** Audio decoder. */
	public AudioDecoder decoder;
	
	/** Audio output. */
	public AudioRenderer renderer;
	
	/** Context used for output. */
	public final Context context;
	
	/** Released? */
	public boolean released;
	
	/** Audio event listener. */
	public AudioEventListener listener;
	
	/** Video surface. */
	public VideoSurface surface;
	
	/**
	 * Initializes the state.
	 * 
	 * @param __context The context to use for output.
	 */
	public AudioPlayerState(Context __context)
	{
		// Store
		this.context = __context;
		
		// Start from the default encoding.
		this.encoding = AudioEncoding.DEFAULT;
	}
}
