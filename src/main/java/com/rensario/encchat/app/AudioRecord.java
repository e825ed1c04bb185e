/*
 * Activity that records a voice message to a file or plays one back, with a progress bar scaled to
 * a 30-second recording limit. The launching intent picks the mode: a "jid" extra starts record
 * mode with play and send hidden, while extras without "jid" make the screen play-only. Button
 * clicks go to listener classes that are each given this activity. updateProgress turns elapsed
 * time into a percentage and stops the recording at the limit. onPause releases the recorder and
 * gives up the shared player, which onResume takes back.
 */
package com.rensario.encchat.app;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rensario.encchat.util.AppLogger;

import java.io.IOException;
import java.util.Timer;

public class AudioRecord extends Activity
{
    public static final int MAX_RETRIES = 5;
    /**
     * Static, so every instance shares the same path. onCreate sets it from the AUDIO_PATH extra,
     * and it serves as both the recording output and the playback source.
     */
    static String audioPath = null;
    TextView currentTimeView;
    TextView totalTimeView;
    ProgressBar progressBar;
    private final String logTag = "AudioRecord";
    Button sendButton = null;
    Button recordButton = null;
    Button playButton = null;
    private MediaRecorder recorder = null;
    AppMediaPlayer player = null;
    TextView percentageView = null;
    boolean playable = true;
    /**
     * Set to true at construction and in onResume. onPause stops playback and resets the play UI
     * only when it is false.
     */
    boolean resumed = true;
    /**
     * Recording limit used by updateProgress: 30000 ms counts as 100 percent.
     */
    protected static final int MAX_DURATION_MS = 30000;
    boolean playOnly = false;
    String jid = null;
    Timer timer = null;
    int timePassed = 0;
    int playPosition = 0;
    Handler handler = new Handler();
    Runnable progressUpdater = new AudioProgressUpdater(this);


    /**
     * Formats milliseconds as h:m:ss, leaving out hours when they are zero and wrapping at 24
     * hours. Only seconds get a leading zero, so 65000 gives "1:05" and 3725000 gives "1:2:05".
     */
    String formatTime(long millis)
    {
        int seconds = (int) (millis / 1000) % 60;
        int minutes = (int) ((millis / (1000 * 60)) % 60);
        int hours = (int) ((millis / (1000 * 60 * 60)) % 24);

        StringBuilder b = new StringBuilder();
        if (hours > 0)
            b.append(hours).append(":");
        b.append(minutes).append(":");
        b.append(seconds < 10 ? String.valueOf(0) : "").append(seconds);
        return b.toString();
    }

    /**
     * Fetches the shared AppMediaPlayer on first use and skips setup if none is returned. It then
     * points the player at the file, at full volume, with a PlaybackCompletionListener attached;
     * startPlaying calls prepare afterwards.
     */
    private void prepareSource(String path) throws IOException
    {

        if (player == null)
        {
            player = AppMediaPlayer.getInstance();
        }

        if (player != null)
        {

            player.setDataSource(path);
            player.setVolume(1f, 1f);
            player.setOnCompletionListener(new PlaybackCompletionListener(this));
        }

    }

    void toggleRecording(boolean recording)
    {
        if (recording)
        {
            startRecording();
        }
        else
        {
            stopRecording();
        }

    }

    /**
     * Same layout as formatTime but built from whole seconds, with no 24-hour wrap. For example,
     * 3725 gives "1:2:05" and 59 gives "0:59".
     */
    String formatSeconds(int timeInSeconds)
    {
        int hours = timeInSeconds / 3600;
        int secondsLeft = timeInSeconds - hours * 3600;
        int minutes = secondsLeft / 60;
        int seconds = secondsLeft - minutes * 60;

        String formattedTime = "";
        if (hours > 0)
        {
            formattedTime += hours + ":";
        }
        formattedTime += minutes + ":";

        formattedTime += padTwoDigits(seconds);

        return formattedTime;
    }


    /**
     * Starts playing the audio message from the beginning, or stops it.
     *
     * @param start true to start playback, false to stop it
     */
    void togglePlayback(boolean start)
    {
        if (start)
        {
            playPosition = 0;
            startPlaying();
        }
        else
        {
            player.stopPlayback();
        }
    }

    /**
     * Pads single digits to two: 0 gives "00", 7 gives "07", and 42 stays "42".
     */
    private String padTwoDigits(int n)
    {
        return (n == 0 ? "00" : n / 10 == 0 ? "0" + n : String.valueOf(n));
    }

    /**
     * Steps run in order: set the source, prepare, seek to the start, schedule the first progress
     * tick one second ahead, then start. Any failure cancels that pending tick, shows an error
     * toast and finishes the activity.
     */
    private void startPlaying()
    {
        try
        {
            prepareSource(audioPath);
            player.prepare();
            player.seekTo(0);
            scheduleProgress();
            player.start();
        }
        catch (Exception e)
        {
            AppLogger.logError(logTag, "prepare() failed");
            Toast.makeText(getApplicationContext(), R.string.chat_audio_error,
                    Toast.LENGTH_LONG)
                    .show();
            handler.removeCallbacks(progressUpdater);
            this.finish();
        }
    }

    /**
     * Resets the bar to zero in both states. Stopping also sets the current-time view to "0:00"
     * and cancels pending progress ticks.
     */
    void updatePlayUi(boolean playing)
    {
        progressBar.setProgress(0);
        if (playing)
        {
            percentageView.setText(R.string.chat_audio_playing);
            playButton.setText(R.string.chat_audio_btn_stop);
        }
        else
        {
            currentTimeView.setText(formatTime(0));
            handler.removeCallbacks(progressUpdater);
            percentageView.setText(R.string.chat_audio_stopped_playing);
            playButton.setText(R.string.chat_audio_btn_play);
        }

    }

    /**
     * Builds a fresh recorder that writes 3GPP with AAC from the microphone to audioPath, calling
     * the setters in the order MediaRecorder requires before prepare.
     */
    private void startRecording()
    {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(audioPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try
        {
            recorder.prepare();
            recorder.start();
        }
        catch (IOException | IllegalStateException e)
        {
            // On failure the recorder is released and nulled so onPause does not release it again;
            // then the activity closes with an error toast.
            AppLogger.logError(logTag, "prepare() failed");
            recorder.release();
            recorder = null;
            Toast.makeText(getApplicationContext(), R.string.chat_audio_error,
                    Toast.LENGTH_LONG)
                    .show();
            this.finish();
        }
    }

    /**
     * Needs an active recorder from startRecording. The field is nulled after release so onPause
     * skips it.
     */
    private void stopRecording()
    {
        recorder.stop();
        recorder.release();
        recorder = null;
    }

    /**
     * Resets the shared player and drops this activity's reference; onResume fetches the player
     * again. If reset throws, the exception is logged and the field keeps the player.
     */
    private void releasePlayer()
    {
        try
        {
            player.reset();
            player = null;
        }
        catch (Exception e)
        {
            AppLogger.logException(logTag, e);
        }

    }

    /**
     * Posts progressUpdater once, one second from now, on this activity's handler.
     */
    public void scheduleProgress()
    {
        handler.postDelayed(progressUpdater, 1000);
    }

    public void updateProgress(int timePassed)
    {
        if (progressBar != null)
        {
            AppLogger.logDebug(logTag, "mProgressBar.getMax():" + progressBar.getMax());
            AppLogger.logDebug(logTag, "timePassed:" + timePassed);
            // Scales elapsed time against the 30-second limit using the bar's maximum. With a
            // maximum of 100 and 15000 ms passed, 100 * 15000 / 30000 = 50.
            int progress = (int) ((progressBar.getMax()) * timePassed) / MAX_DURATION_MS;

            AppLogger.logDebug(logTag, "progress:" + progress);
            totalTimeView.setText(formatTime(timePassed));

            StringBuilder percentage = new StringBuilder();
            percentage.append(getString(R.string.chat_audio_recording))
                    .append(" ");
            // Reaching 100 percent ends the recording: the bar is pinned at 100, any timer is
            // cancelled, the recorder is stopped, and the send and play buttons replace the record
            // button.
            if (progress >= 100)
            {
                progressBar.setProgress(100);
                percentage.append(100)
                        .append("%");
                percentageView.setText(percentage.toString());
                if (timer != null)
                    timer.cancel();

                toggleRecording(false);
                sendButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.GONE);
            }
            else
            {
                percentage.append(progress)
                        .append("%");
                progressBar.setProgress(progress);
                percentageView.setText(percentage.toString());


            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppUtils.enableSecureWindow(this);
        setContentView(R.layout.activity_recaudio);

        percentageView = (TextView) findViewById(R.id.show_percentage);
        progressBar = (ProgressBar) findViewById(R.id.adprogress_progressBar);

        recordButton = (Button) findViewById(R.id.rec_audio);
        playButton = (Button) findViewById(R.id.play_audio);
        sendButton = (Button) findViewById(R.id.send_audio);

        Button cancelButton = (Button) findViewById(R.id.cancel_audio);

        currentTimeView = (TextView) findViewById(R.id.current_time);
        totalTimeView = (TextView) findViewById(R.id.total_time);
        currentTimeView.setText("");

        // Without extras the screen stays in record mode with play and send hidden. audioPath
        // keeps whatever value an earlier instance left, because the field is static.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // A "jid" extra means record mode for that chat. Its absence means play-only, which
            // shows just the play button.
            if (extras.containsKey("jid"))
            {
                sendButton.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                jid = extras.getString("jid");
                audioPath = extras.getString("AUDIO_PATH");
            }
            else
            {
                playOnly = true;
                percentageView.setText(R.string.chat_audio_start_play);
                audioPath = extras.getString("AUDIO_PATH");
                playButton.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
                recordButton.setVisibility(View.GONE);
            }

        }
        else
        {
            sendButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }

        recordButton.setOnClickListener(new RecordToggleListener(this));
        playButton.setOnClickListener(new GalleryClickListener(this));
        sendButton.setOnClickListener(new SendResultListener(this));
        cancelButton.setOnClickListener(new DeleteClickListener(this));


    }


    /**
     * Consumes the back key so back presses do not close this screen; all other keys get the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode,
                             @android.support.annotation.NonNull
                             KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Releases a recorder that is still open and gives up the shared player. Playback is stopped
     * and the play UI reset only when resumed is false; after that the player is reset and
     * dropped.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        if (recorder != null)
        {
            recorder.release();
            recorder = null;
        }
        if (player != null)
        {
            if (!resumed)
            {

                player.stopPlayback();
                updatePlayUi(false);
            }

            releasePlayer();
        }
    }

    /**
     * Takes the shared player again, because onPause dropped it.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        resumed = true;
        player = AppMediaPlayer.getInstance();
    }

}
