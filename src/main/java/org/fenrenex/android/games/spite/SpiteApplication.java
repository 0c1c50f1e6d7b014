/*
 * Configures the Spite game for the shared application framework. The constructor makes animation
 * speed, game delay and card size editable and sets the default game delay. The overrides supply
 * the variant enum, the config, the viewer factory, the end-game panel and the option translator.
 * Hints come from a Sparrow robot at HARD difficulty and PlayCard hints are drawn as arrows;
 * online play is switched off.
 */
package org.fenrenex.android.games.spite;

import android.content.Context;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.GameViewer;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.option.AndroidOptionsEditor;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.play.HintVisualizer;
import org.fenrenex.android.util.AndroidTranslatorImpl;
import org.fenrenex.android.view.AndroidGuiComponent;
import org.fenrenex.execute.ThrottledExecutor;
import org.fenrenex.game.config.GameConfig;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.robot.Robot;
import org.fenrenex.game.viewer.ViewerFactory;
import org.fenrenex.games.card.spite.SpiteConfig;
import org.fenrenex.games.card.spite.SpiteDifficulty;
import org.fenrenex.games.card.spite.SpiteVariant;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.fenrenex.games.card.spite.move.PlayCard;
import org.fenrenex.games.card.spite.robot.Sparrow;

public class SpiteApplication extends GameApplication {

	/**
	 * Returned unchanged by getRobotNames; it holds two entries, the first of them empty.
	 */
	private static final String[] DROID_NAMES = {
		"",
		"Spring"
	};

	public SpiteApplication() {
		GamePreferences preferences = getPreferences();
		preferences.setEditable("animationSpeed", true);
		preferences.setEditable("gameDelay", true);
		preferences.setEditable("cardSize", true);
		preferences.setDefaultGameDelay(4);
	}

	@Override
	public Class<? extends Enum<?>> getVariantClass() {
		return SpiteVariant.class;
	}
	
	@Override
	public GameConfig createConfig() {
		return new SpiteConfig(getSoftwareVersion());
	}
	
	@Override
	public ViewerFactory<?> createViewerFactory(FenreNexActivity activity, ThrottledExecutor executor) {
		return new SpiteViewerFactory(activity, executor);
	}

	@Override
	public boolean includeOnline() {
		return false;
	}

	@Override
	public AndroidGuiComponent createEndGamePanel(FenreNexActivity activity) {
		return new SpiteEndGamePanel(activity);
	}

	@Override
	public AndroidOptionsEditor.Translator createOptionTranslator() {
		return AndroidTranslatorImpl.createTranslator(AndroidOptionsEditor.Translator.class, this);
	}

    @Override
    public Robot getHintRobot(GameModel gameModel, int player) {
        // Builds the hint robot for the given player. The model must be a SpiteModel, or the cast
        // throws.
        return new Sparrow((SpiteModel) gameModel, player, SpiteDifficulty.HARD);
    }

    @Override
    public HintVisualizer createHintVisualizer(Context context, GameViewer gameViewer, Move move) {
        // Only PlayCard moves get the arrow visualizer, and the cast requires the viewer to be an
        // AndroidSpiteViewer. All other moves use the superclass visualizer.
        if (move instanceof PlayCard) {
            PlayCard playCard = (PlayCard) move;
            return new PlayCardVisualizer((AndroidSpiteViewer) gameViewer, playCard);
        } else {
            return super.createHintVisualizer(context, gameViewer, move);
        }

    }

    @Override
    public String[] getRobotNames() {
        return DROID_NAMES;
    }

	@Override
	public String getPublicKey() {
		return "YOUR_LICENSE_PUBLIC_KEY";
	}
}
