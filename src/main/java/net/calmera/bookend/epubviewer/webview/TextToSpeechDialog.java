/*
 * Shows a popup panel of speech controls anchored under the viewer's speech button and forwards
 * each action to the shared TextToSpeech object. The popup and its views are built on the first
 * show and discarded by dismiss, so the next show rebuilds them and reapplies the remembered rate
 * and follow-text values. Play, pause and stop call the speech object first and then update the
 * status, which enables or greys out the matching buttons. The seek bar progress is the rate in
 * tenths; its label follows every move, but the rate reaches the speech object only when a drag
 * ends.
 */
package net.calmera.bookend.epubviewer.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import net.calmera.bookend.epubviewer.R;
import net.calmera.bookendlib.Logput;

public class TextToSpeechDialog {

    /**
     * Paused and Stopped produce the same button states; only Playing differs.
     */
    public enum Status {Paused, Stopped, Playing}

    private Activity activity;
    private Handler handler;
    private TextToSpeech textToSpeech;
    private PopupWindow popupWindow;
    private View layoutView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar playbackRateSeekbar;
    private TextView playbackRateValueText;
    private Switch followTextSwitch;
    /**
     * Starts as Stopped and changes only through updateSatus, never from the speech object itself.
     */
    private Status status;
    /**
     * Null until a rate has been applied once; it outlives dismiss so a rebuilt popup can restore
     * it.
     */
    private Integer lastPlaybackRateSeekBarProgress = null;
    /**
     * Null until a follow-text value has been applied once; it also outlives dismiss.
     */
    private Boolean lastFollowTextSwitchValue = null;

    public TextToSpeechDialog(Activity activity, Handler handler, TextToSpeech textToSpeech) {
        this.activity = activity;
        this.handler = handler;
        this.textToSpeech = textToSpeech;
        this.status = Status.Stopped;
    }

    public void show() {
        // Views are built only when no popup exists, that is on the first show or after a dismiss.
        if (popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutView = layoutInflater.inflate(R.layout.ep_tts, null);
            popupWindow = new PopupWindow();
            popupWindow.setContentView(layoutView);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            playButton = (ImageButton)layoutView.findViewById(R.id.tts_play_button);
            pauseButton = (ImageButton)layoutView.findViewById(R.id.tts_pause_button);
            stopButton = (ImageButton)layoutView.findViewById(R.id.tts_stop_button);
            playbackRateSeekbar = (SeekBar)layoutView.findViewById(R.id.tts_playbackrate_seekbar);
            playbackRateValueText = (TextView)layoutView.findViewById(R.id.tts_playbackrate_value);
            followTextSwitch = (Switch)layoutView.findViewById(R.id.tts_followtext_switch);
            // A freshly built set of buttons always starts in the stopped layout, whatever the
            // speech object is doing.
            updateSatus(Status.Stopped);
            // Restoring runs before the listeners below are attached, so setting the seek bar and
            // switch here fires none of them; the restore pushes the values to the speech object
            // itself.
            restoreLastState();
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textToSpeech.startSpeak();
                    updateSatus(Status.Playing);
                }
            });
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textToSpeech.pauseSpeak();
                    updateSatus(Status.Paused);
                }
            });
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textToSpeech.stopSpeak();
                    updateSatus(Status.Stopped);
                }
            });
            playbackRateSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only refreshes the label while dragging; the speech rate is left alone until
                    // the touch ends.
                    updatePlaybackRateControll(progress);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // do nothing
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Logput.d("onStopTrackingTouch: " + seekBar.getProgress());
                    // Applying the rate once per drag, not per step, also records it for the next
                    // rebuilt popup.
                    updateViewerPlaybackRate(seekBar.getProgress());
                }
            });
            followTextSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Logput.d("onCheckedChanged: " + isChecked);
                    updateViewerFollowText(isChecked);
                }
            });
        }
        // Runs on every show, including when the popup already exists.
        View attachViewXXX = activity.findViewById(R.id.button_tts_layout);
        popupWindow.showAsDropDown(attachViewXXX);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Cleared even if no popup was ever built, so the next show always inflates fresh views.
        popupWindow = null;
    }

    public Status getStatus() { return status; }
    /**
     * Reads the switch directly, so show must have run at least once before this is called.
     */
    public boolean getFllowText() { return followTextSwitch.isChecked(); }

    public void updateSatus(Status newStatus) {
        this.status = newStatus;
        switch (newStatus) {
            case Playing:
                disableButton(playButton);
                enableButton(pauseButton);
                enableButton(stopButton);
                break;
            case Paused:
                // fall through
            case Stopped:
                enableButton(playButton);
                disableButton(pauseButton);
                disableButton(stopButton);
                break;
        }
    }

    public void restoreLastState() {
        if (lastPlaybackRateSeekBarProgress != null) {
            updatePlaybackRateControll(lastPlaybackRateSeekBarProgress);
            updateViewerPlaybackRate(lastPlaybackRateSeekBarProgress);
        }
        if (lastFollowTextSwitchValue != null) {
            updateFollowTextControll(lastFollowTextSwitchValue);
            updateViewerFollowText(lastFollowTextSwitchValue);
        }
    }

    /**
     * Mirrors a follow-text change coming from elsewhere onto the switch; when the value differs,
     * setChecked fires the listener, which passes it back to the speech object and records it.
     */
    public void onFollowTextChanged(boolean value) {
        Logput.d("onFollowTextChanged: " + value);
        updateFollowTextControll(value);
    }

    private void disableButton(ImageButton button) {
        button.setEnabled(false);
        // A semi-transparent grey tint marks the button as inactive.
        button.setColorFilter(0xAA808080);
    }

    private void enableButton(ImageButton button) {
        button.setEnabled(true);
        button.setColorFilter(Color.TRANSPARENT);
    }

    private void updatePlaybackRateControll(int value) {
        playbackRateSeekbar.setProgress(value);
        // Progress is the rate in tenths: 15 shows "(x1.5)".
        playbackRateValueText.setText(String.format("(x%.1f)", (double)value/10.0));
    }

    private void updateViewerPlaybackRate(int value) {
        lastPlaybackRateSeekBarProgress = value;
        // Same scale as the label: progress 8 gives a speech rate of 0.8.
        textToSpeech.setSpeechRate((float)((double)value/10.0));
    }

    private void updateFollowTextControll(boolean value) {
        followTextSwitch.setChecked(value);
    }

    private void updateViewerFollowText(boolean value) {
        lastFollowTextSwitchValue = value;
        textToSpeech.setFollowText(value);
    }
}
