/*
 * Shows a popup with play, pause and stop buttons, a volume slider, a playback-rate slider and a
 * follow-text switch, and forwards each choice to a JSInterface. The popup and its views are built
 * lazily on the first show(). dismiss() drops them, so the next show() inflates a fresh layout,
 * resets the status to Stopped and calls restoreLastState() to reapply the cached slider and
 * switch values. Slider and switch changes reach the viewer as MediaOverlaySettings objects posted
 * through the handler, each with one setting assigned. Button presses call the interface directly,
 * then update the status and which buttons are enabled.
 */
package net.calmera.bookend.epubviewer.webview;

import android.app.Activity;
import android.content.Context;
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
import net.calmera.bookend.epubviewer.data.MediaOverlaySettings;
import net.calmera.bookendlib.Logput;

public class MediaOverlayDialog {
    private Activity activity;
    private View layoutView;
    private PopupWindow popupWindow;

    private Handler handler;
    private JSInterface jsInteraface;

    public enum Status { Paused, Stopped, Playing }
    /**
     * Decides what the play button does: from Paused it resumes, otherwise it starts playback.
     * Starts as Stopped and is set to Stopped again each time the popup is rebuilt.
     */
    private Status status;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private SeekBar volumeSeekbar;
    private TextView volumeValueText;
    /**
     * Last slider progress sent to the viewer; null until a value is first sent. It survives
     * dismiss() so a rebuilt popup can restore it.
     */
    private Integer lastVolumeSeekBarProgress = null;

    private SeekBar playbackRateSeekbar;
    private TextView playbackRateValueText;
    private Integer lastPlaybackRateSeekBarProgress = null;

    private Switch followTextSwitch;
    private Boolean lastFollowTextSwitchValue = null;


    public MediaOverlayDialog(Activity _activity, Handler _handler, JSInterface _jsInteraface) {
        activity = _activity;
        handler = _handler;
        jsInteraface = _jsInteraface;

        status = Status.Stopped;
    }

    public void show() {
        // The whole block runs only when no popup exists, so each inflated layout gets its
        // listeners attached exactly once.
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutView = inflater.inflate(R.layout.ep_media_overlay, null);
            
            popupWindow = new PopupWindow();
            popupWindow.setContentView(layoutView);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);

            // for Click Event
            playButton = (ImageButton) layoutView.findViewById(R.id.media_overlay_play_button);
            pauseButton = (ImageButton) layoutView.findViewById(R.id.media_overlay_pause_button);
            stopButton = (ImageButton) layoutView.findViewById(R.id.media_overlay_stop_button);

            volumeSeekbar = (SeekBar) layoutView.findViewById(R.id.media_overlay_volume_seekbar);
            volumeValueText = (TextView) layoutView.findViewById(R.id.media_overlay_volume_value);

            playbackRateSeekbar = (SeekBar) layoutView.findViewById(R.id.media_overlay_playbackrate_seekbar);
            playbackRateValueText = (TextView) layoutView.findViewById(R.id.media_overlay_playbackrate_value);

            followTextSwitch = (Switch) layoutView.findViewById(R.id.media_overlay_followtext_switch);

            // Runs before the listeners below are attached, so the setProgress and setChecked
            // calls inside restoreLastState trigger no listener; restoreLastState pushes the
            // values to the viewer itself.
            updateSatus(Status.Stopped);
            restoreLastState();

            // add event listener
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The play button is enabled only in Paused and Stopped, so Paused resumes
                    // through resumeMediaOverlay and Stopped calls playMediaOverlay.
                    if (status == Status.Paused) {
                        jsInteraface.resumeMediaOverlay();
                    } else {
                        jsInteraface.playMediaOverlay();
                    }
                    updateSatus(Status.Playing);
                }
            });
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsInteraface.pauseMediaOverlay();
                    updateSatus(Status.Paused);
                }
            });
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stop sends the same pause call as the pause button; only the local status
                    // differs, and Stopped makes the next play press call playMediaOverlay instead
                    // of resumeMediaOverlay.
                    jsInteraface.pauseMediaOverlay();
                    updateSatus(Status.Stopped);
                }
            });

            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // While dragging only the label is refreshed; the viewer is updated once, when
                    // the finger lifts.
                    updateVolumeControll(progress);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Logput.d("onStopTrackingTouch: " + seekBar.getProgress());
                    updateViewerVolume(seekBar.getProgress());
                }
            });

            playbackRateSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    updatePlaybackRateControll(progress);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Logput.d("onStopTrackingTouch: " + seekBar.getProgress());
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
        
        // The popup drops down from whichever media-overlay button is visible; both buttons are
        // looked up in the activity's own layout.
        View anchorView1 = activity.findViewById(R.id.button_mediaoverlay1);
        if (anchorView1.getVisibility() == View.VISIBLE) {
            popupWindow.showAsDropDown(anchorView1);
        }

        View anchorView2 = activity.findViewById(R.id.button_mediaoverlay2);
        if (anchorView2.getVisibility() == View.VISIBLE) {
            popupWindow.showAsDropDown(anchorView2);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Clearing the reference makes the next show() build a new popup; the cached last values
        // are kept.
        popupWindow = null;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Needs the buttons created in show(). Playing enables pause and stop and disables play;
     * Paused and Stopped do the reverse.
     */
    public void updateSatus(Status s) {
        status = s;

        switch(s) {
            case Paused:
            case Stopped:
                enableButton(playButton);
                disableButton(pauseButton);
                disableButton(stopButton);
                break;
            case Playing:
                disableButton(playButton);
                enableButton(pauseButton);
                enableButton(stopButton);
                break;
        }
    }

    /**
     * Reapplies each cached value to both the control and the viewer; values never set stay null
     * and are skipped, leaving the layout's initial control state.
     */
    public void restoreLastState() {
        if (lastVolumeSeekBarProgress != null) {
            updateVolumeControll(lastVolumeSeekBarProgress);
            updateViewerVolume(lastVolumeSeekBarProgress);
        }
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
     * Disabled buttons are also tinted through a color filter, which enableButton resets.
     */
    private void disableButton(ImageButton b) {
        b.setEnabled(false);
        b.setColorFilter(0xaa808080);
    }

    private void enableButton(ImageButton b) {
        b.setEnabled(true);
        b.setColorFilter(0x00000000);
    }

    private void updateVolumeControll(int progress) {
        volumeSeekbar.setProgress(progress);
        volumeValueText.setText(String.format("(%d)", progress));
    }

    private void updateViewerVolume(int progress) {
        // Progress is read as a percentage: progress 75 becomes volume 0.75f. The send is posted
        // to the handler, and any error there is logged rather than thrown.
        final float newValue = (float)(progress / 100.0);
        lastVolumeSeekBarProgress = progress;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaOverlaySettings settings = new MediaOverlaySettings();
                    settings.volume = newValue;
                    jsInteraface.updateMediaOverlaySettings(settings);
                } catch (Throwable t) {
                    Logput.e("updateVolumeValue", t);
                }
            }
        });
    }

    private void updatePlaybackRateControll(int progress) {
        playbackRateSeekbar.setProgress(progress);
        // Progress is in tenths of normal speed: progress 15 shows as (x1.5).
        playbackRateValueText.setText(String.format("(x%.1f)", progress / 10.0));
    }

    private void updateViewerPlaybackRate(int progress) {
        // Same tenths scale as the label: progress 15 sends playbackRate 1.5f.
        final float newValue = (float)(progress / 10.0);
        lastPlaybackRateSeekBarProgress = progress;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaOverlaySettings settings = new MediaOverlaySettings();
                    settings.playbackRate = newValue;
                    jsInteraface.updateMediaOverlaySettings(settings);
                } catch (Throwable t) {
                    Logput.e("updatePlaybackRateValue", t);
                }
            }
        });
    }

    /**
     * Syncs the switch from outside. If the checked state changes, the switch listener fires and
     * updateViewerFollowText caches the value and sends it back to the viewer.
     */
    public void onFollowTextChanged(boolean followText) {
        Logput.d("onFollowTextChanged: " + followText);
        updateFollowTextControll(followText);
    }

    private void updateFollowTextControll(boolean followText) {
        followTextSwitch.setChecked(followText);
    }

    /**
     * Caches the value for restoreLastState, then posts a settings object whose only assigned
     * field is followText.
     */
    private void updateViewerFollowText(boolean followText) {
        final boolean newValue = followText;
        lastFollowTextSwitchValue = followText;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaOverlaySettings settings = new MediaOverlaySettings();
                    settings.followText = newValue;
                    jsInteraface.updateMediaOverlaySettings(settings);
                } catch (Throwable t) {
                    Logput.e("updateFollowTextValue", t);
                }
            }
        });
    }
}
