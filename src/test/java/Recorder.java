/*
 * Implements a media Player and its own VolumeControl with no sound: state changes only move the
 * State field, and the loop count and volume level it is given are kept so a test can read them.
 */
import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/** Test helper: a player that keeps what the game asks of it, where MicroEmulator's MIDI volume control keeps nothing. */
public class Recorder implements Player, VolumeControl
{
	/**
	 * State begins PREFETCHED, ready to start; Level -1 shows that no volume has been set yet.
	 */
	public int State = PREFETCHED, Loop_count, Level = -1;

	public void realize() { State = REALIZED; }
	public void prefetch() { State = PREFETCHED; }
	public void start() { State = STARTED; }
	public void stop() { State = PREFETCHED; }
	public void deallocate() { State = REALIZED; }
	public void close() { State = CLOSED; }
	public long setMediaTime(long time) { return time; }
	public long getMediaTime() { return 0; }
	public int getState() { return State; }
	public long getDuration() { return TIME_UNKNOWN; }
	public String getContentType() { return "audio/midi"; }
	public void setLoopCount(int count) { Loop_count = count; }
	public void addPlayerListener(PlayerListener listener) {}
	public void removePlayerListener(PlayerListener listener) {}
	public Control[] getControls() { return new Control[] { this }; }
	public Control getControl(String type) { return "VolumeControl".equals(type) ? this : null; }
	public void setMute(boolean mute) {}
	public boolean isMuted() { return false; }
	/**
	 * Returns the level as given, with no clamping to any range.
	 */
	public int setLevel(int level) { return Level = level; }
	public int getLevel() { return Level; }
}
