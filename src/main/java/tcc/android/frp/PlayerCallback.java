/*
 * Callbacks the MMS player uses to report start, buffer level, stop and errors.
 */
package tcc.android.frp;

public interface PlayerCallback {
	public void playerStarted();
	public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);
	public void playerStopped(int perf);
	public void playerException(Throwable t);
}
