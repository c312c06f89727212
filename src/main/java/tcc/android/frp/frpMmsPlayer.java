package tcc.android.frp;

/**
 * The app's player for mms:// and .wma streams. It reports to the PlayerCallback given to it.
 */
public class frpMmsPlayer extends MmsPlayer {
	public frpMmsPlayer(ArrayDecoder decoder, PlayerCallback callback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
		super(decoder, callback, audioBufferCapacityMs, decodeBufferCapacityMs);
	}
}
