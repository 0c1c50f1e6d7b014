/*
 * Shows a small menu dialog with two image buttons. Each button closes this dialog and opens
 * either the game settings dialog or the interface settings dialog for the same activity. The game
 * settings listener is only stored here so it can be passed on.
 */
package org.fenrenex.android.option;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageButton;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.FenreNexDialog;

public class SettingsDialog extends FenreNexDialog implements View.OnClickListener
{
    private final FenreNexActivity activity;
    /**
     * Passed unchanged to each GameSettingsDialog that this menu opens.
     */
    private final GameSettingsDialog.Listener gameSettingsDialogListener;
    private final ImageButton gameSettingsButton;
    private final ImageButton interfaceSettingsButton;
    public SettingsDialog(FenreNexActivity activity, GameSettingsDialog.Listener gameSettingsDialogListener)
    {
        // Uses the platform's Theme_Panel style instead of the base dialog's default.
        super(activity, android.R.style.Theme_Panel);
        this.activity = activity;
        this.gameSettingsDialogListener = gameSettingsDialogListener;
        setContentView(R.layout.g4a_settings_dialog);
        this.gameSettingsButton = (ImageButton)findViewById(R.id.g4a_gameSettingsButton);
        this.interfaceSettingsButton = (ImageButton)findViewById(R.id.g4a_interfaceSettingsButton);
        gameSettingsButton.setOnClickListener(this);
        interfaceSettingsButton.setOnClickListener(this);

        // As in the other dialogs, the typeface is applied only when the application provides one.
        Typeface typeface = activity.getGameApplication().getDefaultTypeface();
        if (typeface != null)
            propagateTypeface(typeface);
    }
    
    @Override
    public void onClick(View view)
    {
        if (view == gameSettingsButton)
        {
            // Dismisses itself before showing the next dialog, so only one settings dialog is open
            // at a time; each click creates a new instance.
            dismiss();
            new GameSettingsDialog(activity, gameSettingsDialogListener).show();
        }
        else if (view == interfaceSettingsButton)
        {
            dismiss();
            new InterfaceSettingsDialog(activity).show();
        }
    }
    
    @Override
    public String getScreenName()
    {
        return "Settings";
    }
}
