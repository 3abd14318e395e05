/*
 * Plays bundled audio resources through the mobile media API. play picks a content type the device
 * supports, either exactly or by a known alias, and records the source, type and loop count. It
 * releases the old player only when the source has changed, then starts a thread whose run either
 * prefetches, restarts the loaded player, or builds a new one. play, run and killPlayer
 * synchronize on the instance, so the new thread's run waits until play returns. playerUpdate
 * stores the latest player event, and play and killPlayer check it when listening and
 * waitingForStart are both set.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements Runnable, PlayerListener {

	/**
	 * Holds the last event passed to playerUpdate; the guards in play and killPlayer compare it
	 * only while listening and waitingForStart are both set.
	 */
	private String playerState = "uninitialized";
	/**
	 * Source and type of the current player. An empty source means there is no player to reuse, so
	 * run builds a new one.
	 */
	private String loadedSource = "";
	private String loadedType = "";

	private String sourceUrl = "";
	private String contentType = "audio/x-wav";

	/**
	 * When set, the next run only realizes and prefetches without starting, then clears this flag
	 * so a later play starts playback.
	 */
	boolean prefetchOnly = false;

	private boolean runGcOnError = true;

	private Player player = null;
	private Thread playerThread = null;

	int volume = 100;
	boolean volumeEnabled = false;

	private int loopCount = 1;
	boolean listening = false;
	boolean waitingForStart = false;

	private boolean closed = false;

	private String label = "";
	private long startTime = 0;

	public final synchronized boolean play(final String mediaUrl, final String mimeType, final int loops) {

		// Refuses a new sound while a watched sound has started or the device reported
		// unavailable, and leaves the current player as it is.
		if (listening && waitingForStart && (playerState.equals("started") || playerState.equals("deviceUnavailable"))) {
			return false;
		}

		/***** Select content type *****/

		String selectedType = null;
		final String refType = mimeType.toLowerCase().trim();
		final String[] types = Manager.getSupportedContentTypes(null);

		// Exact match
		for (int index = 0; index < types.length; ++index) {
			if (refType.equals(types[index])) {
				selectedType = types[index];
				break;
			}
		}

		// Fall back to known aliases of the requested type
		if (selectedType == null) {
			for (int index = 0; index < types.length; ++index) {
				// Only the requested type's alias group is searched, and any other requested type
				// ends with no match. For example, audio/x-wav falls back to a device type of
				// audio/wav.
				if (refType.equals("audio/mpeg") || refType.equals("audio/mp3")) {
					if (types[index].equals("audio/mpeg") || types[index].equals("audio/mp3") || types[index].equals("audio/mpeg3") || types[index].equals("audio/x-mpeg")) {
						selectedType = types[index];
						break;
					}
				} else if (refType.equals("audio/x-wav")) {
					if (types[index].equals("audio/wav")) {
						selectedType = types[index];
						break;
					}
				} else if (refType.equals("audio/midi")) {
					if (types[index].equals("audio/mid") || types[index].equals("audio/x-midi")) {
						selectedType = types[index];
						break;
					}
				} else if (refType.equals("audio/x-smaf")) {
					if (types[index].equals("audio/mmf") || types[index].equals("audio/x-mmf") || types[index].equals("application/x-smaf") || types[index].equals("application/x-smaf-audio") || types[index].equals("application/vnd.smaf")) {
						selectedType = types[index];
						break;
					}
				} else if (refType.equals("application/x-smaf-audio") || refType.equals("application/x-smaf-phrase")) {
					if (types[index].equals("audio/mmf") || types[index].equals("audio/x-mmf") || types[index].equals("audio/x-smaf")) {
						selectedType = types[index];
						break;
					}
				} else if (refType.equals("audio/m4a") || refType.equals("audio/aac")) {
					if (types[index].equals("audio/aac") || types[index].equals("audio/m4a") || types[index].equals("audio/mp4")) {
						selectedType = types[index];
						break;
					}
				}
			}
		}

		if (selectedType == null) {
			System.out.println("Unsupported mime-type: " + mimeType);
			return false;
		}

		sourceUrl = mediaUrl;
		contentType = selectedType;
		loopCount = loops;

		// Without force, this keeps the player when the source is unchanged, so run can restart it
		// instead of loading it again.
		killPlayer(false);

		playerThread = new Thread(this);
		playerThread.start();

		return true;
	}

	public final synchronized void run() {
		try {
			if (prefetchOnly) {
				if (!sourceUrl.equals(loadedSource)) {
					createPlayer();
					player.realize();

					if (volumeEnabled && volume != 100) {
						System.out.println("Setting Volume to " + volume);
						try {

							VolumeControl vc = (VolumeControl)player.getControl("javax.microedition.media.control.VolumeControl");
							vc.setLevel(volume);

						} catch (Exception vcex) {
							System.out.println("Unable to set volume: " + vcex.toString());
						}
					}

					player.prefetch();
				}
				prefetchOnly = false;
				return;
			}

			// Same source means the existing player is reused. Here volume is set whenever
			// volumeEnabled is on, while a new player gets it only when the level differs from
			// 100.
			if (sourceUrl.equals(loadedSource)) {

				if (volumeEnabled) {

					System.out.println("Setting Volume to " + volume);

					try {
						VolumeControl vc = (VolumeControl)player.getControl("javax.microedition.media.control.VolumeControl");

						vc.setLevel(volume);
					} catch (Exception vcex) {

						System.out.println("Unable to set volume: " + vcex.toString());
					}

				}

				if (loadedType.equals("audio/midi") || loadedType.equals("audio/mid")) {
					try {
						player.setMediaTime(-1);
					} catch (Exception ex) {
					}
				}

				player.start();

			} else {

				createPlayer();
				player.realize();

				if (volumeEnabled && volume != 100) {

					System.out.println("Setting Volume to " + volume);

					try {
						VolumeControl vc = (VolumeControl)player.getControl("javax.microedition.media.control.VolumeControl");

						vc.setLevel(volume);
					} catch (Exception vcex) {

						System.out.println("Unable to set volume: " + vcex.toString());
					}

				}

				player.start();

			}
		} catch (Exception ex) {

			// Any failure tears the player down and clears loadedSource, so the next play builds a
			// new player rather than reusing this one.
			System.out.println("SoundManager.run(): " + ex.toString());

			if (player != null) {
				try {
					player.stop();
				} catch (MediaException mex) {
				}

				player.deallocate();
				player.close();
				player = null;
				loadedSource = "";

				if (runGcOnError) {
					System.gc();
				}
			}

		}
	}

	private void createPlayer() {
		try {

			// sourceUrl is read as a class resource path. loadedSource and loadedType change only
			// after creation succeeds.
			player = Manager.createPlayer(getClass().getResourceAsStream(sourceUrl), contentType);

			if (listening) {
				player.addPlayerListener(this);
			}

			// Loop counts of 0 and 1 leave the player's own loop setting unchanged.
			if (loopCount != 0 && loopCount != 1) {
				player.setLoopCount(loopCount);
			}

			loadedSource = sourceUrl;
			loadedType = contentType;

		} catch (Exception ex) {

			System.out.println("SoundManager.createPlayer(): " + ex.toString());

			if (player != null) {

				try {
					player.stop();
				} catch (MediaException mex) {
				}

				player.deallocate();
				player.close();

				player = null;

				if (runGcOnError) {
					System.gc();
				}
			}
		}
	}

	/**
	 * Releases the player only when its source differs from sourceUrl or force is set, and returns
	 * true only in that case. The same listening guard as in play can refuse the call.
	 */
	synchronized boolean killPlayer(final boolean force) {

		try {

			if (listening && waitingForStart && (playerState.equals("started") || playerState.equals("deviceUnavailable"))) {
				return false;
			}

			if (player != null && (!sourceUrl.equals(loadedSource) || force)) {

				try {
					player.stop();
				} catch (MediaException mex) {
				}

				player.deallocate();
				player.close();

				player = null;
				loadedSource = "";
				loadedType = "";

				if (runGcOnError) {
					System.gc();
				}
				return true;
			}

			return false;

		} catch (Exception ex) {
			System.out.println("SoundManager.killPlayer(): " + ex.toString());
		}

		return false;
	}

	/**
	 * Stores the event name as the state that the guards in play and killPlayer compare.
	 */
	public final void playerUpdate(final Player p, final String event, final Object eventData) {

		playerState = event;
		System.out.println("SoundManager.currentState = " + event);
	}

}
