package com.melderel.media;

import com.melderel.persist.PlayerSettings;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import jouvieje.bass.Bass;
import jouvieje.bass.BassInit;
import jouvieje.bass.enumerations.BASS_ATTRIB;
import jouvieje.bass.exceptions.BassException;
import jouvieje.bass.structures.BASS_CHANNELINFO;
import jouvieje.bass.structures.BASS_DEVICEINFO;
import jouvieje.bass.structures.HSTREAM;
import jouvieje.bass.utils.BufferUtils;

import shared.util.StringList;

/**
 * Class to play with audio files.
 */
public class MediaPlayer implements MediaControlInterface {

    private final static Logger log = Logger.getLogger(MediaPlayer.class.getName());

    private boolean autorewind, ready, restart;
    private int posstep;
    private long usefrom;
    private String file;

    private int muteval;
    private StringList devices;
    private Map<Integer, PlayerListener> listeners;

    private HScale speed, volume;

    private HSTREAM handle;

    /**
     * Creates an instance of this class setting default values.
     */
    public MediaPlayer() {

        // -1 selects the default device in initBass.
        this(-1);
    }

    /**
     * Creates an instance of this class with specified device id and setting default values.
     *
     * @param deviceId the device id
     */
    public MediaPlayer(int deviceId) {

        try {
            BassInit.loadLibraries();
            log.info("isLibrariesLoaded=" + BassInit.isLibrariesLoaded());
            Bass.BASS_PluginLoad("bassflac", 0);
        } catch (BassException ex) {
            log.severe(ex.toString());
        }

        autorewind = true;
        // Devices must be enumerated before initBass runs, because initBass checks the requested
        // id against devices.size().
        devices = enumerateDevices();
        file = "";
        handle = new HSTREAM();
        muteval = 0;
        posstep = 30;

        // If library loading failed above, the failure was only logged, and ready stays false.
        // open, openURL and getTrackInfo then throw, and checkIfOpen always fails.
        ready = (BassInit.isLibrariesLoaded() && initBass(deviceId));

        restart = true;

        // Speed is a percentage change from normal, volume a plain percentage.
        speed = new HScale(-95, 95);
        usefrom = -1;
        volume = new HScale(0, 100);

        // One listener per event type. addListener replaces any listener already registered for
        // the same type.
        listeners = new HashMap<Integer, PlayerListener>();
    }

    /**
     * Adds a new listener.
     *
     * @param evt the event type to listen
     * @param l listener
     */
    public void addListener(int evt, PlayerListener l) {

        listeners.put(evt, l);
    }

    /**
     * Returns the available devices.
     *
     * @return available devices
     */
    public StringList availableDevices() {

        return devices;
    }

    /**
     * Disposes the instance of this class and releases all allocated resources.
     */
    public void dispose() {

        Bass.BASS_Free();
    }

    /**
     * Gets the autorewind property of this object.
     */
    public boolean getAutoRewind() {

        return autorewind;
    }

    /**
     * Sets the autorewind property of this object.
     */
    public void setAutoRewind(boolean flag) {

        autorewind = flag;
    }

    /**
     * Gets the handled file.
     */
    public String getFileName() {

        return file;
    }

    /**
     * Sets the file. Setting the value will take effect the next time the media is open.
     *
     * @param value the file
     */
    public void setFileName(String value) {

        file = value;
    }

    /**
     * Returns the length of the current sound track.
     */
    public long getLength() throws PlayerException {

        checkIfOpen();

        long bytes = Bass.BASS_ChannelGetLength(handle.asInt(), 0);
        // BASS reports failure here as -1 bytes, and as a negative second count in the conversion
        // below.
        if (bytes == -1) {
            raiseError();
        }

        double len = Bass.BASS_ChannelBytes2Seconds(handle.asInt(), bytes);
        if (len < 0) {
            raiseError();
        }

        // Fractional seconds are dropped, so 241.9 s reports as 241. forward() and getProgress()
        // work on this whole-second value.
        return (long) len;
    }

    /**
     * Returns the current playback mode.
     */
    public PlayerMode getMode() throws PlayerException {

        checkIfOpen();

        PlayerMode mode = PlayerMode.UNSUPPORTED;

        // 0 stopped, 1 playing, 2 stalled, 3 paused
        switch (Bass.BASS_ChannelIsActive(handle.asInt())) {
            case 3:
                mode = PlayerMode.PAUSED;
                break;
            case 1:
                mode = PlayerMode.PLAYING;
                break;
            // A stalled channel maps to UNSUPPORTED, as does any unlisted state. So play, pause,
            // resume and stop all leave the channel alone while it is stalled.
            case 2:
                break;
            case 0:
                mode = PlayerMode.STOPPED;
                break;
        }

        return mode;
    }

    /**
     * Returns the current playback position within the current sound track.
     */
    public long getPosition() throws PlayerException {

        checkIfOpen();

        long bytes = Bass.BASS_ChannelGetPosition(handle.asInt(), 0);
        if (bytes == -1) {
            raiseError();
        }

        double pos = Bass.BASS_ChannelBytes2Seconds(handle.asInt(), bytes);
        if (pos < 0) {
            raiseError();
        }

        return (long) pos;
    }

    /**
     * Sets the playback position within the current sound track.
     *
     * @param value the position
     */
    public void setPosition(long value) throws PlayerException {

        checkIfOpen();

        long bytes = Bass.BASS_ChannelSeconds2Bytes(handle.asInt(), value);
        if (bytes == -1) {
            raiseError();
        }

        if (!Bass.BASS_ChannelSetPosition(handle.asInt(), bytes, 0)) {
            raiseError();
        }

        fireEvent(PlayerEvent.NEWPOSITION);
    }

    /**
     * Returns the current playback progress.
     */
    public int getProgress() throws PlayerException {

        // Integer percentage, truncated: 90 s of 240 s gives 37.5, returned as 37. A zero length
        // gives 0 when the position is also 0, and Integer.MAX_VALUE otherwise.
        return (int) (((double) getPosition() / getLength()) * 100.0);
    }

    /**
     * Sets the playback progress.
     *
     * @param value the progress
     */
    public void setProgress(int value) throws PlayerException {

        // Truncated to whole seconds: 50 percent of 241 s is 120.5, which seeks to 120 s.
        double elapsed = (value / 100.0) * getLength();

        setPosition((long) elapsed);
    }

    /**
     * Sets the settings of this object.
     *
     * @param value the settings
     */
    public void setSettings(PlayerSettings value) {

        setSettings(value, false);
    }

    /**
     * Sets the settings of this object.
     *
     * @param value the settings
     * @param stepsOnly the flag
     */
    public void setSettings(PlayerSettings value, boolean stepsOnly) {

        posstep = value.getPositionStep();

        // Speed and volume steps are fixed at 10. Only the position step comes from the settings.
        speed.setStep(10);
        volume.setStep(10);

        // With stepsOnly set, the current speed and volume levels are kept as they are.
        if (!stepsOnly) {
            speed.setCurrent(value.getLastSpeed());
            volume.setCurrent(value.getLastVolume());
        }
    }

    /**
     * Gets the current value of speed, expressed as a percentage change of the normal speed.
     */
    public int getSpeed() throws PlayerException {

        checkIfOpen();

        FloatBuffer buf = BufferUtils.newFloatBuffer(1);

        if (!Bass.BASS_ChannelGetAttribute(handle.asInt(), BASS_ATTRIB.BASS_ATTRIB_TEMPO.asInt(), buf)) {
            raiseError();
        }

        // The tempo value is truncated toward zero, so 12.7 becomes 12.
        return (int) buf.get();
    }

    /**
     * Sets the playback speed.
     *
     * @param value the speed
     */
    public void setSpeed(int value) throws PlayerException {

        checkIfOpen();

        if (!Bass.BASS_ChannelSetAttribute(handle.asInt(), BASS_ATTRIB.BASS_ATTRIB_TEMPO.asInt(), value)) {
            raiseError();
        }

        // The scale is updated only after BASS accepted the new tempo.
        speed.setCurrent(value);

        fireEvent(PlayerEvent.NEWSPEED);
    }

    /**
     * Gets the info about speed scale.
     */
    public HScale getSpeedScale() {

        return speed;
    }

    /**
     * Returns some informations about the track.
     *
     * @param fileName the resource for which information are returned
     *
     * @return track info
     *
     * @throws PlayerException errors
     */
    @Override
    public TrackInfo getTrackInfo(String fileName) throws PlayerException {

        if (!ready) {
            throw new PlayerException("Initialization error");
        }

        // decoding stream
        HSTREAM stream = Bass.BASS_StreamCreateFile(false, fileName, 0, 0, 2097152);
        // If creation fails, raiseError throws before the try block, so there is no stream to
        // free. Once inside the try, the finally block frees the probe stream even when a later
        // step throws.
        if (stream == null || stream.isNull()) {
            raiseError();
        }

        // This uses its own stream, not handle, so probing a file leaves the open track untouched.
        try {
            long bytes = Bass.BASS_ChannelGetLength(stream.asInt(), 0);
            if (bytes == -1) {
                raiseError();
            }

            double len = Bass.BASS_ChannelBytes2Seconds(stream.asInt(), bytes);
            if (len < 0) {
                raiseError();
            }
            long time = (long) len;

            long filepos = Bass.BASS_StreamGetFilePosition(stream, 2);
            if (filepos == -1) {
                raiseError();
            }

            // Bytes per second divided by 125 gives kilobits per second, and adding 0.5 before the
            // cast rounds half up. For example, 4,000,000 bytes over 250 s gives 4e6 / 31250 =
            // 128. A zero length makes the divisor zero; the cast then gives Integer.MAX_VALUE for
            // a positive byte count, or 0 when both are zero.
            int bitrate = (int) ((filepos / (125.0 * len)) + 0.5);

            BASS_CHANNELINFO info = BASS_CHANNELINFO.allocate();

            if (!Bass.BASS_ChannelGetInfo(stream.asInt(), info)) {
                raiseError();
            }

            int chan = info.getChannels();
            int freq = info.getFreq();

            return new TrackInfo(time, chan, freq, bitrate);
        } finally {
            Bass.BASS_StreamFree(stream);
        }
    }

    /**
     * Gets the use-from property. It is the initial playback position (in seconds) of the media, if not zero. The value is reset after the media is open.
     */
    public long getUseFrom() {

        return usefrom;
    }

    /**
     * Sets the use-from property. It is the initial playback position (in seconds) of the media, if not zero. The value is reset after the media is open.
     *
     * @param value the position
     */
    public void setUseFrom(long value) {

        usefrom = value;
    }

    /**
     * Gets the current value of volume. The volume is expressed as a percentage, that is, 0 is min, 100 is max.
     */
    public int getVolume() throws PlayerException {

        checkIfOpen();

        FloatBuffer buf = BufferUtils.newFloatBuffer(1);

        if (!Bass.BASS_ChannelGetAttribute(handle.asInt(), 2, buf)) {
            raiseError();
        }

        // The attribute is a 0..1 fraction scaled to a percentage: 0.456 rounds to 46.
        return Math.round(buf.get() * 100f);
    }

    /**
     * Sets the playback volume.
     *
     * @param value the volume
     */
    public void setVolume(int value) throws PlayerException {

        checkIfOpen();

        // The percentage is converted back to a fraction, so 50 becomes 0.5.
        if (!Bass.BASS_ChannelSetAttribute(handle.asInt(), 2, value / 100f)) {
            raiseError();
        }

        volume.setCurrent(value);

        fireEvent(PlayerEvent.NEWVOLUME);
    }

    /**
     * Gets the info about volume scale.
     */
    public HScale getVolumeScale() {

        return volume;
    }

    /**
     * Skips backward to a short while (defined in settings) before the current playback position. The resulting position is equal or greater than zero and is reached instantly.
     */
    public void backward() throws PlayerException {

        // Clamped so that a skip near the start lands on 0 rather than a negative position.
        long pos = getPosition() - posstep;
        if (pos < 0) {
            pos = 0;
        }
        setPosition(pos);
    }

    /**
     * Closes the current sound track.
     */
    public void close() throws PlayerException {

        checkIfOpen();

        if (!Bass.BASS_StreamFree(handle)) {
            raiseError();
        }

        handle.release();

        fireEvent(PlayerEvent.CLOSE);
    }

    /**
     * Raises the end-of-track event calling listeners. The track is stopped and rewound.
     */
    public void endsync() throws PlayerException {

        stop();

        // stop() rewinds only when autorewind is set, and does nothing unless the track is playing
        // or paused. This call makes the end of a track always rewind.
        rewind();

        fireEvent(PlayerEvent.ENDFILE);
    }

    /**
     * Gets a faster speed, given by the current value plus a defined amount, and raises the new speed event calling listeners.
     */
    public void faster() throws PlayerException {

        setSpeed(speed.increment());
    }

    /**
     * Skips forward to a short while (defined in settings) after the current playback position. The resulting position is equal or less than the track length and is reached instantly.
     */
    public void forward() throws PlayerException {

        long pos = getPosition() + posstep;
        long len = getLength();
        // Clamped to the whole-second length, so the seek never passes the end.
        if (pos > len) {
            pos = len;
        }
        setPosition(pos);
    }

    /**
     * Returns whether a sound track is open.
     *
     * @return true if there is an open media, otherwise false
     */
    public boolean isOpen() {

        // Reports the same condition as checkIfOpen: initialized and holding a non-null handle.
        try {
            checkIfOpen();
            return true;
        } catch (PlayerException ex) {
            return false;
        }
    }

    /**
     * Gets a louder volume, given by the current value plus a defined amount, and raises the new volume event calling listeners.
     */
    public void louder() throws PlayerException {

        setVolume(volume.increment());
    }

    /**
     * Gets a mute (no-sound) volume and raises the new volume event calling listeners. Setting the property twice restores the original volume.
     */
    public void mute() throws PlayerException {

        // Muting remembers the current level and sets 0. Because setVolume stores 0 in the scale,
        // the next call takes the restore branch. If the level was already 0, the call restores
        // muteval, which may itself be 0.
        if (volume.getCurrent() > 0) {
            muteval = volume.getCurrent();
            setVolume(0);
        } else {
            setVolume(muteval);
            // Cleared so that a later unmute from a zero level set some other way does not bring
            // back a stale value.
            muteval = 0;
        }
    }

    /**
     * Opens the file set using {@see #setFileName() setFileName}. <p>If media has been previously open, it is closed first. After that completes, the open event is raised, calling listeners.</p>
     */
    public void open() throws PlayerException {

        if (!ready) {
            throw new PlayerException("Initialization error");
        }

        // Reopening closes the previous track first, and that fires CLOSE before the new OPEN.
        if (handle != null && !handle.isNull()) {
            close();
        }

        // decoding stream, wrapped by a tempo stream that frees it
        HSTREAM stream = Bass.BASS_StreamCreateFile(false, file, 0, 0, 2097152);
        if (stream == null || stream.isNull()) {
            raiseError();
        }

        handle = Bass.BASS_FX_TempoCreate(stream.asInt(), 65536);
        if (handle == null || handle.isNull()) {
            try {
                raiseError();
            } finally {
                // no tempo stream took the decoding stream over
                Bass.BASS_StreamFree(stream);
            }
        }

        // Both scales take their original value from the newly opened stream. A scale that already
        // holds a value has it reapplied to the stream. Otherwise the scale adopts the stream's
        // value and listeners are notified.
        speed.setOriginal(getSpeed());
        if (speed.canReset()) {
            if (speed.isInitialized()) {
                setSpeed(speed.getCurrent());
            } else {
                speed.setCurrentToOriginal();
                fireEvent(PlayerEvent.NEWSPEED);
            }
        }

        volume.setOriginal(getVolume());
        if (volume.canReset()) {
            if (volume.isInitialized()) {
                setVolume(volume.getCurrent());
            } else {
                volume.setCurrentToOriginal();
                fireEvent(PlayerEvent.NEWVOLUME);
            }
        }

        // A use-from of 0 or less (the default is -1) means start from the beginning. The restart
        // flag is kept for play(), which passes it to BASS_ChannelPlay.
        restart = (usefrom <= 0);

        if (!restart) {
            setPosition(usefrom);
            // Use-from is consumed here, so the next open starts from the beginning unless it is
            // set again. The seek fires NEWPOSITION before OPEN.
            usefrom = 0;
        }

        fireEvent(PlayerEvent.OPEN);
    }

    /**
     * Opens the network or local URL set using {@see #setFileName() setFileName}. <p>If media has been previously open, it is closed first. After that completes, the open event is raised, calling listeners.</p>
     */
    public void openURL() throws PlayerException {

        if (!ready) {
            throw new PlayerException("Initialization error");
        }

        if (handle != null && !handle.isNull()) {
            close();
        }

        // playlist processing, no pre-buffering, no proxy
        Bass.BASS_SetConfig(21, 1);
        Bass.BASS_SetConfig(15, 0);
        Bass.BASS_SetConfigPtr(17, null);

        handle = Bass.BASS_StreamCreateURL(file, 0, 9437184, null, null);
        if (handle == null || handle.isNull()) {
            raiseError();
        }

        // A URL stream has no tempo wrapper, so the speed scale is not touched. restart keeps
        // whatever value the last open() gave it.
        volume.setOriginal(getVolume());
        if (volume.canReset()) {
            if (volume.isInitialized()) {
                setVolume(volume.getCurrent());
            } else {
                volume.setCurrentToOriginal();
                fireEvent(PlayerEvent.NEWVOLUME);
            }
        }

        fireEvent(PlayerEvent.OPEN);
    }

    /**
     * Pauses the current sound track, if playing. After that completes, the pause event is raised, calling listeners.
     */
    public void pause() throws PlayerException {

        PlayerMode mode = getMode();
        if (mode == PlayerMode.PLAYING) {

            if (!Bass.BASS_ChannelPause(handle.asInt())) {
                raiseError();
            }

            fireEvent(PlayerEvent.PAUSE);
        }
    }

    /**
     * Plays the current sound track. If the track is paused, playback resumes, otherwise playback starts. After that completes, the play event is raised, calling listeners.
     */
    public void play() throws PlayerException {

        PlayerMode mode = getMode();

        if (mode == PlayerMode.STOPPED) {

            // When a use-from seek was made in open, restart is false, so the first play keeps
            // that position instead of jumping to the start.
            if (!Bass.BASS_ChannelPlay(handle.asInt(), restart)) {
                raiseError();
            }

            fireEvent(PlayerEvent.PLAY);
        } else if (mode == PlayerMode.PAUSED) {

            resume();
        }
    }

    /**
     * Gets a quieter volume, given by the current value minus a defined amount, and raises the new volume event calling listeners.
     */
    public void quieter() throws PlayerException {

        setVolume(volume.decrement());
    }

    /**
     * Resets speed to the original value and raises the new speed event calling listeners.
     */
    public void resetSpeed() throws PlayerException {

        setSpeed(speed.getOriginal());
    }

    /**
     * Resets volume to the original value and raises the new volume event calling listeners.
     */
    public void resetVolume() throws PlayerException {

        setVolume(volume.getOriginal());
    }

    /**
     * Resumes playback of the current sound track, if paused or stopped. After that completes, the resume event is raised, calling listeners.
     */
    public void resume() throws PlayerException {

        PlayerMode mode = getMode();

        if (mode == PlayerMode.PAUSED || mode == PlayerMode.STOPPED) {
            // Passing false keeps the current position, so resuming from STOPPED continues from
            // wherever stop left it.
            if (!Bass.BASS_ChannelPlay(handle.asInt(), false)) {
                raiseError();
            }

            fireEvent(PlayerEvent.RESUME);
        }
    }

    /**
     * Skips backward to the beginning of the current sound track. The resulting position is equal or greater than zero and is reached instantly.
     */
    public void rewind() throws PlayerException {

        setPosition(0L);
    }

    /**
     * Gets a slower speed, given by the current value minus a defined amount, and raises the new speed event calling listeners.
     */
    public void slower() throws PlayerException {

        setSpeed(speed.decrement());
    }

    /**
     * Stops the current sound track, if playing or paused, raises the stop event calling listeners and then rewinds (if autorewind is set).
     */
    public void stop() throws PlayerException {

        PlayerMode mode = getMode();
        if (mode == PlayerMode.PLAYING || mode == PlayerMode.PAUSED) {

            if (!Bass.BASS_ChannelStop(handle.asInt())) {
                raiseError();
            }

            fireEvent(PlayerEvent.STOP);

            // The rewind happens after the STOP event, so STOP listeners still see the stopped
            // position. They then also receive NEWPOSITION.
            if (autorewind) {
                rewind();
            }
        }
    }

    /**
     * Checks if there is an open media.
     */
    private void checkIfOpen() throws PlayerException {

        if (!ready || handle == null || handle.isNull()) {
            throw new PlayerException("No media device opened");
        }
    }

    /**
     * Enumerates available devices.
     *
     * @return available devices
     */
    private StringList enumerateDevices() {

        StringList list = new StringList();

        if (!BassInit.isLibrariesLoaded()) {
            return list;
        }

        BASS_DEVICEINFO info = BASS_DEVICEINFO.allocate();
        // Enumeration starts at device 1 and stops at the first index BASS rejects. List entry i
        // is therefore device i + 1, which is why initBass accepts ids up to devices.size().
        for (int n = 1; Bass.BASS_GetDeviceInfo(n, info); n++) {
            if (info != null) {
                list.add(info.getName());
                log.info("dev" + n + "=" + info.getName());
            }
        }

        return list;
    }

    /**
     * Calls listeners.
     *
     * @param evt the event type to signal (0 close, 1 end of file, 2 position, 3 speed, 4 volume, 5 open, 6 pause, 7 play, 8 resume, 9 stop)
     */
    private void fireEvent(int evt) {

        PlayerListener l = listeners.get(evt);

        if (l == null) {
            return;
        }

        switch (evt) {
            case PlayerEvent.CLOSE:
                l.onClose(new PlayerEvent());
                break;
            case PlayerEvent.ENDFILE:
                l.onEndFile(new PlayerEvent());
                break;
            case PlayerEvent.OPEN:
                l.onOpen(new PlayerEvent());
                break;
            case PlayerEvent.PAUSE:
                l.onPause(new PlayerEvent());
                break;
            case PlayerEvent.PLAY:
                l.onPlay(new PlayerEvent());
                break;
            case PlayerEvent.NEWPOSITION:
                l.onNewPosition(new PlayerEvent());
                break;
            case PlayerEvent.RESUME:
                l.onResume(new PlayerEvent());
                break;
            case PlayerEvent.NEWSPEED:
                // Only the speed and volume events carry their scale. All other events are sent
                // empty.
                l.onNewSpeed(new PlayerEvent(speed));
                break;
            case PlayerEvent.STOP:
                l.onStop(new PlayerEvent());
                break;
            case PlayerEvent.NEWVOLUME:
                l.onNewVolume(new PlayerEvent(volume));
                break;
        }
    }

    /**
     * Initializes the BASS library.
     *
     * @param deviceId the device index (-1 is the default device)
     */
    private boolean initBass(int deviceId) {

        final int freq = 44100;
        int dev = deviceId;

        // Device 0 and ids past the enumerated list fall back to -1, the default device. Other
        // negative values pass through unchanged.
        if (dev == 0 || dev > devices.size()) {
            dev = -1;
        }

        try {
            boolean res = Bass.BASS_Init(dev, freq, 2048, null, null);
            log.info("BASS_Init=" + res);
            if (!res) {
                raiseError();
            }
        } catch (PlayerException ex) {
            log.severe(ex.toString());
            return false;
        }

        return true;
    }

    /**
     * Raises an exception to describe the last BASS error.
     */
    private void raiseError() throws PlayerException {

        final int err = Bass.BASS_ErrorGetCode();
        // An error code of 0 makes this return normally, so a caller continues past its failed
        // check instead of stopping.
        if (err != 0) {

            String msg = "";

            switch (err) {
                case 14:
                    msg = "Already initialized/paused/whatever";
                    break;
                case 46:
                    msg = "The device is busy (eg. in \"exclusive\" use by another process)";
                    break;
                case 44:
                    msg = "Codec is not available/supported";
                    break;
                case 23:
                    msg = "Illegal device number";
                    break;
                case 39:
                    msg = "A sufficient DirectX version is not installed";
                    break;
                case 3:
                    msg = "Can't find a free/valid driver";
                    break;
                case 43:
                    msg = "Invalid BASS version (used by add-ons)";
                    break;
                case 45:
                    msg = "The channel/file has ended";
                    break;
                case 31:
                    msg = "The MOD music has no sequence data";
                    break;
                case 41:
                    msg = "Unsupported file format";
                    break;
                case 6:
                    msg = "Unsupported sample format";
                    break;
                case 25:
                    msg = "Illegal sample rate";
                    break;
                case 5:
                    msg = "Invalid handle";
                    break;
                case 20:
                    msg = "An illegal parameter was specified";
                    break;
                case 19:
                    msg = "An illegal type was specified";
                    break;
                case 8:
                    msg = "BASS_Init has not been successfully called";
                    break;
                case 1:
                    msg = "Memory error";
                    break;
                case 21:
                    msg = "No 3D support";
                    break;
                case 18:
                    msg = "Can't get a free channel";
                    break;
                case 34:
                    msg = "Effects are not available";
                    break;
                case 29:
                    msg = "No hardware voices available";
                    break;
                case 32:
                    msg = "No internet connection could be opened";
                    break;
                case 24:
                    msg = "Not playing";
                    break;
                case 37:
                    msg = "Requested data is not available";
                    break;
                case 42:
                    msg = "Unavailable speaker";
                    break;
                case 7:
                    msg = "Invalid playback position";
                    break;
                case 27:
                    msg = "The stream is not a file stream";
                    break;
                case 9:
                    msg = "BASS_Start has not been successfully called";
                    break;
                case 33:
                    msg = "Couldn't create the file";
                    break;
                case 38:
                    msg = "The channel is a 'decoding channel'";
                    break;
                case 40:
                    msg = "Connection timedout";
                    break;
                case 4:
                    msg = "The sample buffer was lost";
                    break;
                case -1:
                    msg = "Some other mystery error";
                    break;
            }

            throw new PlayerException(msg, err);
        }
    }

}
