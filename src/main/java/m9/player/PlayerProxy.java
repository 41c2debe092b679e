/*
 * Wraps one Android MediaPlayer that plays from a URL as a script object, tracking the player's
 * lifecycle in its own state field and reporting through script events. Script calls (initialize,
 * play, pause, stop, release) check state before they touch the player. MediaPlayer callbacks
 * (prepared, completion, error, info, buffering) advance state and fire events such as play, stop,
 * pause, error, buffering and playing. Preparation is asynchronous, so a play made before it
 * finishes only sets a flag that onPrepared honours. A one-second timer reports position during
 * playback, and activity lifecycle hooks pause playback when the activity is hidden and can resume
 * it when it is shown again.
 */
package m9.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.TiBaseActivity;
import org.appcelerator.titanium.TiContext;
import org.appcelerator.titanium.TiLifecycle;

public class PlayerProxy extends KrollProxy implements TiLifecycle.OnLifecycleEvent, MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener

{
    private static final String TAG = "M9playerModule";

    /**
     * Codes for state; stateDescription turns them into names for log lines.
     */
    private static final int STATE_IDLE                 =  0;
    private static final int STATE_INITIALIZED          =  1;
    private static final int STATE_PREPARING            =  2;
    private static final int STATE_PREPARED             =  3;
    private static final int STATE_STARTED              =  4;
    private static final int STATE_PAUSED               =  5;
    private static final int STATE_PLAYBACK_COMPLETED   =  6;
    private static final int STATE_STOPPED              =  7;
    private static final int STATE_ERROR                =  8;
    private static final int STATE_END                  =  9;

    /**
     * Starts IDLE and becomes END once _release frees the player. Every script method branches on
     * it.
     */
    private int state = STATE_IDLE;

    /**
     * Null before the first _initialize and after each _release; play creates a new one from mUrl
     * when it is null.
     */
    private MediaPlayer mp;
    /**
     * Non-null only between startTimer and stopTimer.
     */
    private Timer timer;

    private String mUrl;
    /**
     * Track length in ms, read in onPrepared and sent with each play event. It is 0 until the
     * player has been prepared.
     */
    private int mDuration = 0;
    /**
     * Last buffering percent reported. Once it reaches 100, onBufferingUpdate stops firing events
     * until _initialize resets it.
     */
    private int mBuffer = 0;
    /**
     * True after _pause. It lets _release and _stop act on a paused player, for which
     * mp.isPlaying() returns false.
     */
    private boolean mPaused = false;
    /**
     * Set by onPause when that pause stopped playback, and consumed by onResume.
     */
    private boolean mPlayOnResume = false;
    /**
     * Asks onPrepared to start playback as soon as preparation finishes.
     */
    private boolean mPlayOnPrepared = false;
    private boolean mResumePlayback = true;
    private boolean mAllowBackground = false;

    public PlayerProxy() {
        super();
    }

    public PlayerProxy(TiContext tiContext) {
        this();
    }

    @Override
    protected void initActivity(Activity activity) {
        // Registering the listener makes the activity call onPause, onResume and onDestroy here.
        // The cast requires the activity to be a TiBaseActivity.
        super.initActivity(activity);
        ((TiBaseActivity) getActivity()).addOnLifecycleEventListener(this);
    }

    @Override
    public void handleCreationDict(KrollDict options){
        super.handleCreationDict(options);

        mUrl = options.getString("url");

        if (options.containsKey("resumePlayback")) {
            mResumePlayback = options.getBoolean("resumePlayback");
        }
        // This block runs second, so allowBackground switches mResumePlayback off whatever
        // resumePlayback said. With background playback, onPause never pauses, so there is nothing
        // to resume.
        if (options.containsKey("allowBackground")) {
            mAllowBackground = options.getBoolean("allowBackground");
            mResumePlayback = false;
        }

        Log.d(TAG, "Create player proxy, url: " + mUrl);
    }

    @Kroll.method
    public void initialize() {
        // Does nothing while a player exists. After a release, mp is null and this creates a fresh
        // player.
        if (mp == null) {
            _initialize();
        }
    }

    @Kroll.method
    public void play() {
        // With no player yet, play starts asynchronous preparation and leaves the actual start to
        // onPrepared.
        if (mp == null) {
            mPlayOnPrepared = true;      // start at once after prepare
            _initialize();
        }

        else {
            // Any state not listed here, including STARTED and INITIALIZED, ignores play. PAUSED
            // also covers a stopped player, because _stop leaves state PAUSED.
            switch (state) {
                case STATE_PREPARING:
                    mPlayOnPrepared = true;
                    break;

                case STATE_PREPARED:
                case STATE_PAUSED:
                case STATE_PLAYBACK_COMPLETED:
                    _start();
                    break;

                default:
                    break;
            }
        }
    }

    @Kroll.method
    public void pause() {
        // Only a started player can be paused; in any other state this does nothing.
        switch (state) {
            case STATE_STARTED:
                _pause();
                break;

            case STATE_INITIALIZED:
            case STATE_PREPARED:
            case STATE_PREPARING:
            case STATE_PLAYBACK_COMPLETED:
            case STATE_STOPPED:
            default:
                break;
        }
    }

    @Kroll.method
    public void stop() {
        // Stopping applies only to started or paused playback.
        switch (state) {
            case STATE_STARTED:
            case STATE_PAUSED:
                _stop();
                break;

            case STATE_INITIALIZED:
            case STATE_PREPARING:
            case STATE_PREPARED:
            case STATE_PLAYBACK_COMPLETED:
            case STATE_STOPPED:
            default:
                break;
        }
    }

    @Override
    @Kroll.method
    public void release() {
        // _release runs first, so the media player and timer are freed before the proxy itself.
        _release();
        super.release();
    }

    @Kroll.method
    public boolean isPlaying() {
        boolean playing = false;
        if (mp != null) {
            // PREPARING and END, and ERROR through default, report false without querying the
            // player; the other states ask the MediaPlayer itself.
            switch (state) {
                case STATE_IDLE:
                case STATE_INITIALIZED:
                case STATE_PREPARED:
                case STATE_STARTED:
                case STATE_PAUSED:
                case STATE_PLAYBACK_COMPLETED:
                case STATE_STOPPED:
                    playing = mp.isPlaying();
                    break;
                case STATE_PREPARING:
                case STATE_END:
                default:
                    break;
            }
        }
        return playing;
    }



    private void _initialize() {

        try {
            // mp is assigned before setDataSource, so the catch below can release it if setting
            // the data source or any later step throws.
            mp = new MediaPlayer();
            mp.setDataSource(mUrl);
            // state becomes INITIALIZED only after setDataSource succeeds, then PREPARING once
            // prepareAsync returns. The outcome of preparation arrives in onPrepared or onError.
            state = STATE_INITIALIZED;
            mp.setLooping(false);
            mp.setOnBufferingUpdateListener(this);
            mp.setOnCompletionListener(this);
            mp.setOnErrorListener(this);
            mp.setOnPreparedListener(this);
            mp.setOnInfoListener(this);
            // Reopens the buffering gate so the new stream reports buffering from the start.
            mBuffer = 0;
            mp.prepareAsync();
            state = STATE_PREPARING;
        } catch (Throwable t) {
            Log.w(TAG, "initialize()", t);
            // Any failure frees the partly built player and fires error with error set to
            // initialize.
            _release();

            KrollDict event = new KrollDict();
            event.put("error", "initialize");
            fireEvent("error", event);

        }
    }


    private void _release() {
        try {
            if (mp != null) {
                // Playback that is running or paused is stopped first and reported as a stop event
                // with paused false.
                if (mp.isPlaying() || mPaused) {
                    mp.stop();
                    mPaused = false;

                    KrollDict event = new KrollDict();
                    event.put("paused", false);
                    fireEvent("stop", event);
                }

                stopTimer();

                // Listeners are detached before release, so no callback reaches this proxy for a
                // freed player.
                mp.setOnBufferingUpdateListener(null);
                mp.setOnCompletionListener(null);
                mp.setOnErrorListener(null);
                mp.setOnPreparedListener(null);
                mp.setOnInfoListener(null);

                mp.release();
                mp = null;
                state = STATE_END;
            }
        } catch (Throwable t) {
            Log.w(TAG, "releasePlayer()", t);
        }
    }


    private void _start() {
        Log.d(TAG, "startPlayer(), state: " + stateDescription());

        try {
            // Starting a player that is already playing does nothing and fires no event.
            if (mp != null && !mp.isPlaying()) {
                mp.start();
                startTimer();
                mPaused = false;
                state = STATE_STARTED;

                KrollDict event = new KrollDict();
                event.put("duration", mDuration);
                fireEvent("play", event);

            }
        } catch (Throwable t) {
            Log.w(TAG, "startPlayer()", t);
            // If start throws, reset rewinds to 0 and marks the player PAUSED, so a later play
            // goes back through _start.
            reset();
        }
    }

    private void _pause() {
        Log.d(TAG, "pausePlayer(), state: " + stateDescription());

        try {
            if (mp != null && mp.isPlaying()) {
                stopTimer();
                mp.pause();
                mPaused = true;
                state = STATE_PAUSED;

                KrollDict event = new KrollDict();
                // paused true marks this stop event as a pause; _stop, _release and onCompletion
                // send paused false.
                event.put("paused", true);
                fireEvent("stop", event);

            }
        } catch (Throwable t) {
            Log.w(TAG, "pausePlayer()", t);
        }
    }


    private void _stop() {
        try {
            if (mp != null) {
                if (mp.isPlaying() || mPaused) {
                    stopTimer();
                    // Pauses and rewinds instead of calling MediaPlayer.stop, which would require
                    // preparing again. The player stays prepared, and play restarts it from 0.
                    mp.pause();
                    mp.seekTo(0);

                    state = STATE_PAUSED;

                    KrollDict event = new KrollDict();
                    event.put("paused", false);
                    fireEvent("stop", event);

                }

                // Clears the pause flag whether or not the branch above ran.
                if (mPaused) {
                    mPaused = false;
                }

            }
        } catch (Throwable t) {
            Log.w(TAG, "stopPlayer()", t);
        }
    }


    private void reset() {
        try {
            if (mp != null) {
                stopTimer();
                mp.seekTo(0);
                state = STATE_PAUSED;
            }
        } catch (Throwable t) {
            Log.w(TAG, "resetPlayer()", t);
        }
    }

    private void startTimer() {
        // Cancels any earlier timer so only one progress task runs. The new Timer(true) uses a
        // daemon thread.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer(true);

        // First tick after 1000 ms, then every 1000 ms. While the player is playing, each tick
        // fires playing with the position in ms. It runs on the timer's thread, not the caller's.
        timer.schedule(new TimerTask() {
            public void run() {
                Log.d(TAG, "progressTimer.run");
                try {
                    if (mp != null) {
                        if(mp.isPlaying()) {
                            KrollDict event = new KrollDict();
                            event.put("progress", mp.getCurrentPosition());

                            fireEvent("playing", event);
                        }
                    }
                } catch (Throwable t) {
                    // the player was released on the UI thread meanwhile
                    Log.w(TAG, "progressTimer.run()", t);
                }
            }
        }, 1000, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void onDestroy(Activity a) {
        Log.d(TAG, "onDestroy");
        // Destroying the activity frees the player and stops the timer.
        _release();
    }

    public void onPause(Activity a) {
        Log.d(TAG, "onPause, state: " + stateDescription());
        // Background playback skips the pause, so music keeps playing while the activity is
        // hidden; playback the user paused or stopped stays so.
        if (!mAllowBackground && state == STATE_STARTED) {
            pause();

            // Set only when this pause stopped playback.
            if (state == STATE_PAUSED) {
                mPlayOnResume = true;
            }
        }
    }


    public void onResume(Activity a) {
        Log.d(TAG, "onResume, state: " + stateDescription());
        if (mPlayOnResume) {
            if (mResumePlayback) {
                play();
            }
            // Cleared even when mResumePlayback is false, so a later resume does not start
            // playback.
            mPlayOnResume = false;
        }
    }


    public void onStart(Activity a) {
        Log.d(TAG, "onStart");
    }

    public void onStop(Activity a) {
        Log.d(TAG, "onStop");
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onInfo");

        boolean supported = true;
        Field bufferStartField = null;
        Field bufferEndField = null;

        try {
            // The buffering constants are looked up by reflection, and if either one is missing no
            // event fires. getInt reads the static field's value, so the mp argument it is given
            // plays no part.
            bufferStartField = MediaPlayer.class.getDeclaredField("MEDIA_INFO_BUFFERING_START");
            bufferEndField = MediaPlayer.class.getDeclaredField("MEDIA_INFO_BUFFERING_END");
        } catch (NoSuchFieldException nfe) {
            supported = false;
        }
        Log.d(TAG, "onInfo, supported: " + supported);

        if (supported) {
            try {
                KrollDict event = new KrollDict();

                // Buffering start is reported as pause with buffering true, and buffering end as
                // play with the duration. Other info codes fire nothing.
                if (what == bufferStartField.getInt(mp)) {
                    event.put("buffering", true);

                    fireEvent("pause", event);

                }
                else if (what == bufferEndField.getInt(mp)) {
                    event.put("duration", mDuration);

                    fireEvent("play", event);

                }
            } catch (Throwable t) {
                Log.d(TAG, "onInfo exception", t);
            }
        }
        // Returns true for every info code, whether it was handled or not.
        return true;
    }

    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared");
        state = STATE_PREPARED;
        // The duration is captured here, before any deferred start, so the play event fired by
        // _start carries it.
        mDuration = mp.getDuration();

        // A play call made during preparation is carried out now, once.
        if (mPlayOnPrepared) {
            mPlayOnPrepared = false;
            _start();
        }
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError, state: " + stateDescription());

        String sWhat = "";
        // Only UNKNOWN and SERVER_DIED get names; any other code leaves what empty.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                sWhat = "UNKNOWN";
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                sWhat = "SERVER_DIED";
                break;
            default:
                break;
        }

        // ERROR is set, then _release frees the player and leaves state END, so a later play
        // builds a new player.
        state = STATE_ERROR;
        _release();

        KrollDict event = new KrollDict();
        event.put("error", "playback");
        event.put("what", sWhat);
        fireEvent("error", event);

        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion");
        // Completion stops progress events and fires stop with paused false. A later play in this
        // state restarts playback through _start.
        stopTimer();
        state = STATE_PLAYBACK_COMPLETED;

        KrollDict event = new KrollDict();
        event.put("paused", false);
        fireEvent("stop", event);
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d(TAG, "onBufferingUpdate, percent: " + percent);

        // For example, updates of 30, 100 and 100 fire events for 30 and 100 only, because mBuffer
        // is 100 by the third update.
        if (mBuffer < 100)
        {
            mBuffer = percent;

            KrollDict event = new KrollDict();
            event.put("percent", percent);
            fireEvent("buffering", event);
        }
    }



    private String stateDescription() {
        // Used only in log lines; any value outside the listed codes reads as UNKNOWN.
        String d = "UNKNOWN";

        switch (state) {
            case STATE_IDLE:
                d = "IDLE";
                break;
            case STATE_INITIALIZED:
                d = "INITIALIZED";
                break;
            case STATE_PREPARING:
                d = "PREPARING";
                break;
            case STATE_PREPARED:
                d = "PREPARED";
                break;
            case STATE_STARTED:
                d = "STARTED";
                break;
            case STATE_PAUSED:
                d = "PAUSED";
                break;
            case STATE_PLAYBACK_COMPLETED:
                d = "PLAYBACK_COMPLETED";
                break;
            case STATE_STOPPED:
                d = "STOPPED";
                break;
            case STATE_ERROR:
                d = "ERROR";
                break;
            case STATE_END:
                d = "END";
                break;
        }
        return d;
    }

}
