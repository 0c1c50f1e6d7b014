/*
 * Provides the dialog for display and sound preferences. It loads the current values from the
 * application's GamePreferences into five seek bars and two check boxes, and hides each row whose
 * preference is not editable. onProgressChanged turns a raw bar position into the text beside that
 * bar, both while the user drags and once per bar at startup. Accept copies every control back
 * into the preferences, saves them, and tells the activity's viewer. Cancel only closes the
 * dialog.
 */
package org.fenrenex.android.option;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.view.G4AButton;
import org.fenrenex.android.view.FenreNexDialog;

/**
 * Serves as the click listener for both buttons and as the change listener for all five seek bars;
 * each callback tells its source apart by identity against the fields.
 */
public class InterfaceSettingsDialog extends FenreNexDialog implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener
{
    private final ViewGroup soundVolumePanel;
    private final SeekBar soundVolumeBar;
    private final TextView soundVolumeLabel;
    private final ViewGroup musicVolumePanel;
    private final SeekBar musicVolumeBar;
    private final TextView musicVolumeLabel;
    private final ViewGroup animSpeedPanel;
    private final SeekBar animSpeedBar;
    private final TextView animSpeedLabel;
    private final ViewGroup roundDelayPanel;
    private final SeekBar roundDelayBar;
    private final TextView roundDelayLabel;
    private final ViewGroup gameDelayPanel;
    private final SeekBar gameDelayBar;
    private final TextView gameDelayLabel;
    private final CheckBox smallCards;
    private final CheckBox fullScreenBox;
    private final Button acceptButton;
    private final Button cancelButton;
    private final GamePreferences preferences;
    public InterfaceSettingsDialog(final FenreNexActivity activity)
    {
        super(activity);
        setContentView(R.layout.g4a_interface_settings_dialog);
        // Clears the window background, so only what the layout draws is visible behind the
        // controls.
        getWindow().setBackgroundDrawable(null);
        this.soundVolumePanel = (ViewGroup)findViewById(R.id.g4a_soundVolumePanel);
        this.soundVolumeBar = (SeekBar)findViewById(R.id.g4a_soundVolumeBar);
        this.soundVolumeLabel = (TextView)findViewById(R.id.g4a_soundVolumeLabel);
        this.musicVolumePanel = (ViewGroup)findViewById(R.id.g4a_musicVolumePanel);
        this.musicVolumeBar = (SeekBar)findViewById(R.id.g4a_musicVolumeBar);
        this.musicVolumeLabel = (TextView)findViewById(R.id.g4a_musicVolumeLabel);
        this.animSpeedPanel = (ViewGroup)findViewById(R.id.g4a_animSpeedPanel);
        this.animSpeedBar = (SeekBar)findViewById(R.id.g4a_animSpeedBar);
        this.animSpeedLabel = (TextView)findViewById(R.id.g4a_animSpeedLabel);
        this.roundDelayPanel = (ViewGroup)findViewById(R.id.g4a_roundDelayPanel);
        this.roundDelayBar = (SeekBar)findViewById(R.id.g4a_roundDelayBar);
        this.roundDelayLabel = (TextView)findViewById(R.id.g4a_roundDelayLabel);
        this.gameDelayPanel = (ViewGroup)findViewById(R.id.g4a_gameDelayPanel);
        this.gameDelayBar = (SeekBar)findViewById(R.id.g4a_gameDelayBar);
        this.gameDelayLabel = (TextView)findViewById(R.id.g4a_gameDelayLabel);
        this.smallCards = (CheckBox)findViewById(R.id.g4a_smallCardsBox);
        this.fullScreenBox = (CheckBox)findViewById(R.id.g4a_fullScreenBox);
        this.acceptButton = (Button)findViewById(R.id.g4a_acceptButton);
        this.cancelButton = (Button)findViewById(R.id.g4a_cancelButton);

        soundVolumeBar.setOnSeekBarChangeListener(this);
        musicVolumeBar.setOnSeekBarChangeListener(this);
        animSpeedBar.setOnSeekBarChangeListener(this);
        roundDelayBar.setOnSeekBarChangeListener(this);
        gameDelayBar.setOnSeekBarChangeListener(this);
        acceptButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The preferences object is fetched once and kept, so accept writes to the same instance
        // that filled the controls.
        GameApplication application = (GameApplication)activity.getApplication();
        preferences = application.getPreferences();

        // Hiding a row only removes it from view: its bar still gets its stored progress below,
        // and accept still writes that value back unchanged.
        if (!preferences.isEditable("animationSpeed"))
            animSpeedPanel.setVisibility(View.GONE);
        if (!preferences.isEditable("roundDelay"))
            roundDelayPanel.setVisibility(View.GONE);
        if (!preferences.isEditable("gameDelay"))
            gameDelayPanel.setVisibility(View.GONE);
        if (!preferences.isEditable("cardSize"))
            smallCards.setVisibility(View.GONE);
        if (!preferences.isEditable("soundVolume"))
            soundVolumePanel.setVisibility(View.GONE);
        if (!preferences.isEditable("musicVolume"))
            musicVolumePanel.setVisibility(View.GONE);

        G4AButton adSettingsButton = (G4AButton)findViewById(R.id.g4a_adSettingsButton);
        // The ad settings button stays visible only when the host is a GamePlayActivity that
        // reports it needs ad settings; the click is forwarded to that activity.
        if (activity instanceof GamePlayActivity && ((GamePlayActivity)activity).needsAdSettings())
        {
            adSettingsButton.setOnClickListener(v ->
            {
                ((GamePlayActivity)activity).showAdSettings();
            });
        }
        else
            adSettingsButton.setVisibility(View.GONE);

        // The full-screen option is never shown.
        fullScreenBox.setVisibility(View.GONE);

        // Each bar receives the value that is stored, with no clamping, so the bar's own maximum
        // from the layout decides what happens to a larger value.
        soundVolumeBar.setProgress(preferences.getSoundVolume());
        musicVolumeBar.setProgress(preferences.getMusicVolume());
        animSpeedBar.setProgress(preferences.getAnimationSpeed());
        roundDelayBar.setProgress(preferences.getRoundDelay());
        gameDelayBar.setProgress(preferences.getGameDelay());
        smallCards.setChecked(preferences.isSmallCards());
        fullScreenBox.setChecked(preferences.isFullScreen());

        // Labels are filled by hand because setProgress reports nothing when the value equals the
        // bar's current progress, so a stored 0 would otherwise leave its label blank.
        onProgressChanged(soundVolumeBar, preferences.getSoundVolume(), false);
        onProgressChanged(musicVolumeBar, preferences.getMusicVolume(), false);
        onProgressChanged(animSpeedBar, preferences.getAnimationSpeed(), false);
        onProgressChanged(roundDelayBar, preferences.getRoundDelay(), false);
        onProgressChanged(gameDelayBar, preferences.getGameDelay(), false);

        // The default typeface is applied only when the application supplies one; otherwise the
        // layout fonts stay.
        Typeface typeface = application.getDefaultTypeface();
        if (typeface != null)
            propagateTypeface(typeface);
    }
    
    @Override
    public void onClick(View view)
    {
        // Ignores clicks while isTopDialog() is false.
        if (!isTopDialog())
            return;
        if (view == acceptButton)
        {
            dismiss();
            // Every bar is written back, including the hidden ones, which still hold the values
            // they were loaded with.
            preferences.setSoundVolume(soundVolumeBar.getProgress());
            preferences.setMusicVolume(musicVolumeBar.getProgress());
            preferences.setAnimationSpeed(animSpeedBar.getProgress());
            preferences.setRoundDelay(roundDelayBar.getProgress());
            preferences.setGameDelay(gameDelayBar.getProgress());
            preferences.setSmallCards(smallCards.isChecked());
            // Runs only when the box's state differs from the stored flag; it stores the new flag,
            // finishes the current activity and starts a fresh GamePlayActivity.
            if (fullScreenBox.isChecked() != preferences.isFullScreen())
            {
                preferences.setFullScreen(fullScreenBox.isChecked());
                Activity activity = getActivity();
                activity.finish();
                activity.startActivity(new Intent(activity, GamePlayActivity.class));
            }
            // Saving comes after all setters, so the stored copy holds the full set of values.
            preferences.save(getContext());
            // The viewer is told only after the save, so it is notified once for all the new
            // values.
            getActivity().getViewer().displayPreferencesChanged();
        }
        else if (view == cancelButton)
            dismiss();
    }
    
    @Override
    public void onProgressChanged(SeekBar bar, int val, boolean fromUser)
    {
        if (bar == soundVolumeBar)
        {
            Resources res = getContext().getResources();
            String s;
            // A volume of 0 is shown as the sound-off text instead of the number; for example, 7
            // shows "7".
            if (val == 0)
                s = res.getString(R.string.g4a_soundOff);
            else
                s = String.valueOf(val);
            soundVolumeLabel.setText(s);
        }
        else if (bar == musicVolumeBar)
        {
            // Uses the same rule as the sound volume: 0 shows the sound-off text and any other
            // value shows the number.
            Resources res = getContext().getResources();
            String s;
            if (val == 0)
                s = res.getString(R.string.g4a_soundOff);
            else
                s = String.valueOf(val);
            musicVolumeLabel.setText(s);
        }
        else if (bar == animSpeedBar)
            animSpeedLabel.setText(String.valueOf(val + 1));
        else if (bar == roundDelayBar)
        {
            // Position 9 shows the wait text. Any other position is half-seconds: 3 gives 1.5,
            // formatted as "1.5".
            Resources res = getContext().getResources();
            String s;
            if (val == 9)
                s = res.getString(R.string.g4a_roundDelayWait);
            else
            {
                float secs = (float)val / 2.0f;
                // Locale.US keeps a dot as the decimal mark whatever the device locale is.
                s = res.getString(R.string.g4a_roundDelayValue, String.format(Locale.US, "%1.1f", secs));
            }
            roundDelayLabel.setText(s);
        }
        else if (bar == gameDelayBar)
        {
            Resources res = getContext().getResources();
            String s;
            // Uses the same rule as the round delay: 9 shows the wait text, and for example 4
            // gives "2.0" seconds.
            if (val == 9)
                s = res.getString(R.string.g4a_gameDelayWait);
            else
            {
                float secs = (float)val / 2.0f;
                s = res.getString(R.string.g4a_gameDelayValue, String.format(Locale.US, "%1.1f", secs));
            }
            gameDelayLabel.setText(s);
        }
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar bar)
    {
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar bar)
    {
    }
    
    @Override
    public String getScreenName()
    {
        // Returns the name under which this dialog identifies itself as a screen.
        return "InterfaceSettings";
    }
}
