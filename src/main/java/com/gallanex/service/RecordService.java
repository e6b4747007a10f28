/*
 * Records microphone audio in a started service and encodes it to an MP3 file in the app
 * directory. ACTION_START_RECORD tries recorder settings until an AudioRecord initializes, opens
 * the output file, builds a LAME encoder, and then starts a worker thread and a one-second timer.
 * ACTION_STOP_RECORD only clears the static IS_RECORDING flag, which ends both. The worker reads
 * PCM blocks, sends a transform of each block's first 1024 samples to RecordFragment.uiHandler,
 * and writes the encoded bytes. Once the flag drops, the worker flushes and closes the file,
 * releases the recorder, passes the path on and stops the service.
 */
package com.gallanex.service;

import audio.dsp.fft.pack.RealFft;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.fennero.voicechanger.ResultActivity;
import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;
import com.gallanex.custom.RecordFragment;
import com.gallanex.customview.CustomToast;
import com.gallanex.util.AudioLibrary2;
import com.gallanex.util.Logger;
import com.gallanex.util.NotificationHelper;
import com.gallanex.util.PathConstants;
import com.voiceeffect.changevoice.voiceconverter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RecordService extends Service {
    public static final String ACTION_START_RECORD = "action_start_record";
    public static final String ACTION_STOP_RECORD = "action_stop_record";
    /**
     * Read and written by the main thread, the recorder thread and the timer thread. Being
     * volatile, the stop written by stopRecording is seen by both loops. It also blocks a second
     * start while a recording runs.
     */
    public static volatile boolean IS_RECORDING = false;
    private static final String NOTIFICATION_TAG = "music_notification";
    private static final String MUSIC_PLAYER_TAG = "music_player";
    private AudioRecord audioRecord = null;
    /**
     * The minimum buffer size reported for the chosen configuration. writeAudioDataToFile reuses
     * it as the count passed to each read.
     */
    private int bufferSize;
    private short channelConfig;
    private int sampleRate;
    private int[] sampleRates;
    private String fileExtension;
    private AndroidLame encoder;
    private String outputPath;
    private FileOutputStream outputStream;
    private int bitRate;
    private Timer elapsedTimer;
    public static int elapsedSeconds = 0;

    private RealFft fft;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug("RECORDDDDDĐ onStartCommand " + intent.getAction());
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_START_RECORD:
                    // Recording starts before the foreground notification. When no recorder or output
                    // file can be opened, prepareAndStart has already called stopSelf.
                    startRecording();
                    startForegroundNotification();
                    break;
                case ACTION_STOP_RECORD:
                    stopRecording();
                    break;

            }
        }
        // If the process is killed, the system does not restart the service unless intents are
        // pending, so an interrupted recording is not resumed.
        return START_NOT_STICKY;
    }

    private void startForegroundNotification() {
        Notification notification = NotificationHelper.buildForegroundNotification(getApplicationContext());
        startForeground(999,
                notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initConfig();
    }

    private void initConfig() {
        bitRate = 128;
        sampleRates = new int[]{44100, 22050, 11025, 8000};
        fileExtension = ".mp3";
        outputPath = createOutputFile();
    }

    public void startRecording() {
        if (!IS_RECORDING) {
            prepareAndStart();
        }
    }

    private void prepareAndStart() {
        audioRecord = findAudioRecord();
        if (audioRecord != null) {
            try {
                outputStream = new FileOutputStream(new File(outputPath));
                Logger.logDebug("RECORDDDDDDDDDDD mAudioRecorder " + outputStream);
            } catch (Exception e) {
                e.printStackTrace();
                audioRecord.release();
                updateTimeDisplay(null);
                CustomToast.showToast(getApplicationContext(), getString(R.string.msg_not_support_record));
                stopSelf();
                return;
            }

            // Built only once both the recorder and the output stream exist. It uses the
            // sampleRate and channelConfig set by findAudioRecord and the bitRate set in
            // initConfig.
            encoder = new LameBuilder()
                    .b(sampleRate)
                    .e(channelConfig)
                    .d(bitRate)
                    .c(sampleRate)
                    .build();
            audioRecord.startRecording();
            // The flag is set before the thread starts. Otherwise the worker's while loop could
            // see false and end at once without reading.
            IS_RECORDING = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    writeAudioDataToFile();
                }
            }, "AudioRecorder Thread").start();
            startElapsedTimer();
        } else {
            // None of the combinations initialized, so the time display is cleared and the service
            // stops itself.
            updateTimeDisplay(null);
            CustomToast.showToast(getApplicationContext(), getString(R.string.msg_not_support_record));
            stopSelf();
        }

    }

    /*
     * e.g 2017_04_07_13_41_30.mp3
     * */
    private String createOutputFile() {
        String fileName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date()) + fileExtension;
        File appDir = new File(PathConstants.appDirectory);
        if (!appDir.exists()) {
            appDir.mkdir();
            File noMedia = new File(PathConstants.appDirectory + ".nomedia");
            if (!noMedia.exists()) {
                try {
                    noMedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return PathConstants.appDirectory + "/" + fileName;
    }

    private AudioRecord findAudioRecord() {
        // Tries 4 rates x 2 encodings x 2 channel masks, 16 combinations in all: rates from high
        // to low, then 16-bit before 8-bit, then mono before stereo. The fields are written only
        // for the first recorder that reaches STATE_INITIALIZED.
        for (int r = 0; r < sampleRates.length; r++) {
            for (short audioFormat : new short[]{AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT}) {
                for (short channel : new short[]{AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO}) {
                    try {
                        Logger.logDebug( "RECORDDDDDDDDDDD rate " + sampleRates[r] + "Hz, bits: " + audioFormat + ", channel: "
                                + channel);
                        int bufferSize = AudioRecord.getMinBufferSize(
                                sampleRates[r],
                                channel,
                                audioFormat);
                        // Unsupported parameters give ERROR_BAD_VALUE, and that combination is
                        // skipped without building a recorder.
                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            // check if we can instantiate and have a success
                            AudioRecord recorder = new AudioRecord(
                                    MediaRecorder.AudioSource.DEFAULT,
                                    sampleRates[r],
                                    channel, audioFormat, bufferSize);
                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                                this.channelConfig = channel;
                                sampleRate = sampleRates[r];
                                this.bufferSize = bufferSize;
                                return recorder;
                            }
                            // A recorder that failed to initialize still holds native resources,
                            // so it is released before the next combination is tried.
                            recorder.release();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logError(sampleRates[r] + "Exception, keep trying", e.toString());
                    }
                }
            }
        }
        return null;
    }

    private void writeAudioDataToFile() {
        Logger.logDebug("RECORDDDDDDDDDDD writeAudioDataToFile " + outputStream);
        // Ten shorts per hertz, so 44,100 Hz gives 441,000 shorts, while each read asks for only
        // bufferSize of them.
        int audioBufferSize = sampleRate * 2 * 5;

        short[] audioData = new short[audioBufferSize];

        int samplesRead = 0;
        // With 441,000 shorts this is 441,000 x 2 x 1.25 + 7200 = 1,109,700 bytes.
        byte[] mp3buffer = new byte[((int) (7200 + (audioData.length * 2 * 1.25)))];

        int numberOfSamples = 1024;
        double[] toTransform = new double[numberOfSamples];

        if (fft == null) {
            fft = new RealFft(numberOfSamples);
        }

        while (IS_RECORDING) {
            // Blocks until data arrives. A negative return is an error code, and the samplesRead >
            // 0 check keeps it from the encoder.
            samplesRead = audioRecord.read(audioData, 0, bufferSize);

            for (int i = 0; i < numberOfSamples && i < samplesRead; i++) {
                // Scales into [-1, 1): -32768 gives -1.0 and 16384 gives 0.5.
                toTransform[i] = audioData[i] / 32768.0; // signed 16 bit
            }

            fft.transform(toTransform);


            if (RecordFragment.uiHandler != null) {
                Message msg = RecordFragment.uiHandler.obtainMessage();
                msg.what = 10;
                // A clone is sent because toTransform is overwritten on the next pass while the UI
                // thread may still use it. Message 10 carries the spectrum and is dropped when no
                // handler is set.
                msg.obj = toTransform.clone();
                RecordFragment.uiHandler.sendMessage(msg);
            }

            if (samplesRead > 0) {
                // The same buffer is passed as both input channels. Only a positive byte count is
                // written, since the encoder may return 0 while it buffers.
                int bytesEncoded = encoder.encode(audioData, audioData, samplesRead, mp3buffer);
                if (bytesEncoded > 0) {
                    try {
                        outputStream.write(mp3buffer, 0, bytesEncoded);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Reached once the loop sees IS_RECORDING false. flush emits the frames the encoder still
        // holds, and it must come before close or the end of the recording is lost.
        int flushedBytes = encoder.flush(mp3buffer);
        if (flushedBytes > 0) {
            try {
                outputStream.write(mp3buffer, 0, flushedBytes);
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The recorder is stopped on this thread, not in stopRecording, so no read is running when
        // it is released.
        audioRecord.stop();
        audioRecord.release();
        encoder.close();

        AudioLibrary2.addRecording(this, outputPath);


        // When ResultActivity.libIsRunning is set or its effectThread is alive, a toast is posted
        // to the main looper, because this is a worker thread. Otherwise the path goes to the
        // fragment as message 9.
        if (ResultActivity.libIsRunning || (ResultActivity.effectThread != null && ResultActivity.effectThread.isAlive())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    CustomToast.showToast(getApplicationContext(), getApplicationContext().getString(R.string.voice_change_is_busy));
                }
            });
        } else {
            Message msg = RecordFragment.uiHandler.obtainMessage();
            msg.what = 9;
            msg.obj = outputPath;
            RecordFragment.uiHandler.sendMessage(msg);
        }

        stopForeground(true);
        stopSelf();
    }


    /**
     * Ticks every second, after a one-second delay, on the Timer's own thread. After a stop, the
     * next tick cancels the timer and sets -1, so the increment leaves 0 and that tick still sends
     * "0". For example, a recording stopped after 3 ticks shows 3, then 0.
     */
    private void startElapsedTimer() {
        elapsedTimer = new Timer();
        elapsedTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (!IS_RECORDING) {
                    elapsedTimer.cancel();
                    elapsedTimer.purge();
                    elapsedSeconds = -1;
                }
                elapsedSeconds++;
                if (RecordFragment.uiHandler != null)
                    updateTimeDisplay("" + elapsedSeconds);
            }
        }, 1000, 1000);
    }

    public void stopRecording() {
        if (IS_RECORDING) {
            // Only the flag and the counter change here. The worker thread then finishes the file,
            // releases the recorder and stops the service.
            IS_RECORDING = false;
            elapsedSeconds = 0;
            CustomToast.showToast(getApplicationContext(), getString(R.string.stop_record));
        }
    }

    public void updateTimeDisplay(String time) {
        // Message 11 carries the elapsed-seconds text, or null to clear it. It is sent from the
        // timer thread and the main thread, and the handler delivers it on its own thread.
        Message msg = RecordFragment.uiHandler.obtainMessage();
        msg.what = 11;
        msg.obj = time;
        RecordFragment.uiHandler.sendMessage(msg);
    }

}
