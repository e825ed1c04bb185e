/*
 * Fills an audio message row from the message's state inside the constructor: bubble drawable,
 * sender name, download or play icon, self-destruct label, duration and playback progress. The
 * duration is measured lazily. transferredBytes stays -1 until a worker thread has read the file,
 * and bindAudioState starts that worker: AudioDecryptTask for plain files, or an inline
 * decrypt-then-measure runnable for encrypted ones. The binder and its worker share the decrypting
 * flag. Once the value is stored, the worker calls refresh() through AudioRefreshTask or
 * AudioUpdateTask.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.FileCipher;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.chat.AudioProcessor;
import com.rensario.encchat.chat.FileDownloader;
import com.rensario.encchat.emoji.ChatContext;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.io.File;

/**
 * Binds an audio row inside the constructor. Subclasses supply refresh(), which the duration tasks
 * call once transferredBytes holds the duration, after the constructor has returned.
 */
public abstract class AudioItemBinder implements Refreshable {

    /**
     * Raised before a duration worker starts and lowered by that worker after it stores the
     * duration; while it is true, bindAudioState starts no further worker.
     */
    boolean decrypting = false;

    public AudioItemBinder(Activity activity, ConversationViewHolder holder, ConversationContentData audio,
                           boolean showSenderName, int height, boolean isMuc) {
        // With a null message or null holder, nothing is bound at all.
        if (audio != null && holder != null) {
            String sendDate = audio.getMessage().sendDate;
            // A timer exists only when sendDate is non-blank and not "0"; it selects the timed
            // bubble drawables and the self-destruct label below.
            boolean timeExist = !Validator.isBlank(sendDate) && !sendDate.equals(String.valueOf(0));
            // While a download for this content is still in progress, the row must not offer a
            // retry, and the media fields are updated with the message refId.
            if (FileDownloader.activeDownloads.containsKey(audio.getContent())) {
                audio.setRetryable(false);
                audio.updateMedia(0, 34, audio.getMessage().refId, 42);
            }

            if (audio.isFromMe()) {
                if (holder.audioContainer != null) {
                    // The outgoing audio container is shown only for heights 7 and 71; every other
                    // height hides it.
                    if (height == 7 || height == 71)
                        holder.audioContainer.setVisibility(View.VISIBLE);
                    else
                        holder.audioContainer.setVisibility(View.GONE);
                }

                if (holder.timeText != null) {
                    holder.timeText.setText(audio.getStatusText());
                    // Status text and read icon are mutually exclusive: a retryable message shows
                    // the icon, and any other message shows the status text.
                    holder.timeText.setVisibility(audio.isRetryable() ? View.GONE : View.VISIBLE);
                }
                if (holder.readIcon != null) {
                    holder.readIcon.setVisibility(audio.isRetryable()?View.VISIBLE:View.INVISIBLE);
                }
                //DRAWABLE TO DISPLAY
                if (timeExist) {
                    holder.mediaBubble.setBackgroundResource(R.drawable.chat_bubble_c3);
                } else {
                    holder.mediaBubble.setBackgroundResource(audio.getMessage().isEncrypted ? R.drawable.chat_bubble_c2 : R.drawable.chat_bubble_c5);
                }
            } else {
                if (holder.quoteText != null) {
                    if (isMuc) {
                        holder.quoteText.setVisibility(View.VISIBLE);
                        String name = audio.getContactName();
                        // Names made only of a signed integer or decimal, for example "-12" or
                        // "3.5", are shown unformatted; any other name goes through
                        // ChatContext.format.
                        if (name.matches("-?\\d+(\\.\\d+)?")) { //match a decimal number
                            holder.quoteText.setText(name);
                        } else {
                            ChatContext formatter = new ChatContext(activity);
                            holder.quoteText.setText(formatter.format(name));
                        }
                        holder.quoteText.setTextColor(audio.getMucStatus());
                    } else {
                        holder.quoteText.setVisibility(View.GONE);
                    }
                }
                if (holder.progressBar != null) {
                    // Incoming rows start with an empty bar and 0:00; bindAudioState and
                    // bindPlaybackState overwrite these when the file is present.
                    holder.progressBar.setProgress(0);
                }
                if (holder.timeLabel != null) {
                    holder.timeLabel.setText("0:00");
                }
                if (holder.audioContainer != null) {
                    String titleText = DbFacade.getSystemFileName(
                            activity,
                            audio.getDisplayName());
                    // The cached path is built from the system file name, or from the display name
                    // when the lookup returns null. The row becomes retryable exactly when that
                    // file is missing under external storage.
                    String band = AudioProcessor.getCachedAudioPath(titleText == null ? audio.getDisplayName() : titleText);
                    boolean isRetry = !new File(Environment.getExternalStorageDirectory(), band).exists();
                    audio.setRetryable(isRetry);
                    holder.playIcon.setImageResource(audio.isRetryable()
                            ? R.drawable.chat_bubble_audio_download_selector
                            : R.drawable.btn_audio_play_selector);
                    // An active transfer replaces the play or download icon with the loading view.
                    if (audio.isTransferActive()) {
                        holder.playIcon.setVisibility(View.INVISIBLE);
                        holder.loadingView.setVisibility(View.VISIBLE);
                    } else {
                        holder.playIcon.setVisibility(View.VISIBLE);
                        holder.loadingView.setVisibility(View.GONE);
                    }
                }
                if (timeExist) {
                    holder.textBubble.setBackgroundResource(R.drawable.chat_bubble_c4);
                } else {
                    holder.textBubble.setBackgroundResource(audio.getMessage().isEncrypted ? R.drawable.chat_bubble_c1 : R.drawable.chat_bubble_c6);
                }
            }
            if (holder.retryButton != null) {
                holder.retryButton.setVisibility(View.GONE);
            }
            if (holder.bubbleContainer != null) {
                holder.bubbleContainer.setVisibility(View.GONE); //HIDE BUBBLE
            }
            if (holder.footerText != null) {
                holder.footerText.setText(audio.getMediaDisplayName());
            }

            if (holder.avatarIcon != null) {
                holder.avatarIcon.setVisibility(showSenderName ? View.VISIBLE : View.GONE);
            }
            if (timeExist) {
                holder.selfDestructText.setVisibility(View.VISIBLE);
                String sendDateStr = audio.getMessage().sendDate;
                // The destruct time is the piece after the first '#'. A value such as "x#" splits
                // into a single piece, so time is null and the generic Self_destruct text is
                // shown.
                if (sendDateStr != null && sendDateStr.contains("#")) {
                    String[] parts = sendDateStr.split("#");
                    String time = parts.length > 1 ? parts[1] : null;
                    if (time != null) {
                        TimeStampFormatter timeStampFormatter = TimeStampFormatter.getInstance();
                        StringBuilder sb = new StringBuilder(activity.getString(R.string.chat_self_destruct_at));
                        sb.append(" ");
                        // The time is written in 24-hour or 12-hour form, depending on what
                        // is24HourFormat reports for this activity.
                        if (timeStampFormatter.is24HourFormat(activity)) {
                            sb.append(timeStampFormatter.toTime24(time));
                        } else {
                            String time24h = timeStampFormatter.toTime12Hour(time);
                            sb.append(time24h);
                        }
                        holder.selfDestructText.setText(sb);
                    } else {
                        holder.selfDestructText.setText(KryptoApplication.getInstance().getResources().getString(R.string.Self_destruct));
                    }
                } else {
                    holder.selfDestructText.setText(KryptoApplication.getInstance().getResources().getString(R.string.Self_destruct));
                }
            } else {
                // Without a timer, a plain message gets the decrypted label and an encrypted one
                // hides the label.
                if (!audio.getMessage().isEncrypted) {
                    holder.selfDestructText.setVisibility(View.VISIBLE);
                    holder.selfDestructText.setText(KryptoApplication.getInstance().getResources().getString(R.string.decrypted));
                } else {
                    holder.selfDestructText.setVisibility(View.GONE);
                }
            }
            // Duration and playback are bound only when the audio file is available; retryable
            // rows are left without a duration.
            if (!audio.isRetryable()) {
                bindAudioState(activity, holder, audio);
                bindPlaybackState(holder, audio);
            }

        }
    }

    /**
     * Formats a count of seconds as minutes and zero-padded seconds, with an hours field added
     * from one hour up; for example 125 gives 2 minutes and 5 seconds, "2:05".
     */
    private String formatSeconds(int seconds) {
        int hours = seconds / 3600;
        int remainder = seconds % 3600;
        int minutes = remainder / 60;
        remainder = seconds % 60;
        int secs = remainder;
        String timeString;
        if (hours > 0) {
            timeString = hours + ":" + minutes + ":" + padTwo(secs);
        } else {
            timeString = minutes + ":" + padTwo(secs);
        }
        return timeString;
    }

    private String formatSecondsLong(long seconds) {
        return formatSeconds((int) seconds);
    }

    private void bindAudioState(Activity activity, ConversationViewHolder holder, ConversationContentData audio) {

        // transferredBytes is used as the duration in seconds here; -1 means it has not been
        // measured yet, so a worker is started instead of showing a value.
        if (audio.transferredBytes != -1) { //WHICH MEAN THIS HAS CALCULATED
            if (holder.timeLabel != null) {
                holder.timeLabel.setText(formatSecondsLong(audio.transferredBytes));//AND THIS WILL STORE THE DURATION
            }
        } else {
            // Audio has its duration read on a worker thread, guarded by decrypting; encrypted audio
            // is decrypted there first. The refresh is queued on the main thread.
            if (!decrypting && !audio.getMessage().isEncrypted) {
                // The flag is raised on this thread before the worker thread starts, and the
                // worker lowers it once the duration is stored.
                decrypting = true;
                // Plain audio is measured directly from its stored file by AudioDecryptTask, which
                // then calls refresh from a newly started background thread rather than the main
                // thread.
                new Thread(new AudioDecryptTask(this, audio, activity)).start();
            } else if (!decrypting && audio.getMessage().isEncrypted) {
                decrypting = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String displayName = audio.getDisplayName();
                        String fileName = DbFacade.getFileNameByFileId(
                                activity,
                                audio.mediaKey);
                        // A null file id lookup falls back to the message's display name.
                        fileName = fileName == null ? displayName : fileName;
                        String file = AudioProcessor.getAudioFilePath(fileName);
                        String decryptedFileName = new File(file).getName();
                        KeyManager keyManager = new KeyManager(activity);
                        AesKey aesKey = new AesKey(keyManager.getMasterKey());
                        FileCipher fileCipher = new FileCipher(activity, aesKey);
                        // The file of this name under "EncChat Audio/" is decrypted into
                        // "tempEnc/" with a key built from the master key. The duration is then
                        // read from the file of that name in DataAccessUtil.tempDir().
                        fileCipher.initParts("EncChat Audio/", decryptedFileName, "tempEnc/", decryptedFileName);
                        fileCipher.processFile(CryptoDirection.Decrypt);
                        String tempDecryptedFileFullPath = DataAccessUtil.tempDir() + decryptedFileName;
                        long duration = DataAccessUtil.getInstance().getAudioDurationSeconds(tempDecryptedFileFullPath);
                        // The duration is stored before decrypting is cleared and before the
                        // refresh is posted, so refresh() sees the measured value.
                        audio.transferredBytes = duration;
                        decrypting = false;
                        Validator.runOnMainThread(new AudioUpdateTask(AudioItemBinder.this), 0);
                    }
                }).start();
            }
        }
    }

    /**
     * While the item is waiting, shows the pause icon, the elapsed wait time when it is known and
     * under 30 seconds, and progress out of 100. Otherwise shows the play icon, the measured
     * duration if there is one, and an empty bar.
     */
    private void bindPlaybackState(ConversationViewHolder holder, ConversationContentData audio) {
        long duration;
        if (holder != null) {
            if (audio.isWaiting()) {
                if (holder.playIcon != null) {
                    holder.playIcon.setImageResource(R.drawable.btn_audio_pause_selector);
                }
                if (holder.timeLabel != null) {
                    long passTime = audio.getWaitStartTime();
                    // A wait start of -1, or of 30 and more, leaves the label as it was, for
                    // example the duration written by bindAudioState.
                    if (passTime != -1 && passTime < 30) {
                        holder.timeLabel.setText(formatSeconds((int) passTime));
                        AppLogger.logDebug("Test111", "Time 194: " + passTime);
                    }
                }
                if (holder.progressBar != null) {
                    holder.progressBar.setMax(100);
                    holder.progressBar.setProgress(audio.getProgressPercentage());
                }
            } else {
                if (holder.playIcon != null) {
                    holder.playIcon.setImageResource(R.drawable.btn_audio_play_selector);
                }
                if (holder.timeLabel != null) {
                    duration = audio.transferredBytes;
                    if (-1 != duration) {
                        holder.timeLabel.setText(formatSecondsLong(duration));
                    }
                }
                if (holder.progressBar != null) {
                    holder.progressBar.setMax(100);
                    holder.progressBar.setProgress(0);
                }
            }
        }
    }

    /**
     * Pads a seconds value of 0 to 59 to two digits: 0 gives "00", 7 gives "07", and 42 stays
     * "42".
     */
    private String padTwo(int x) {
        if (x == 0) {
            return "00";
        } else if ((x / 10) == 0) {
            return "0" + x;
        } else {
            return String.valueOf(x);
        }

    }
}
