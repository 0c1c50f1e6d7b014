/*
 * Lets a user choose the card count and the difficulty for a spite game, and maps those two editor
 * values to and from the single SpiteVariant held in SpiteOptions. getEditorState copies the
 * editors into the options, and setEditorState copies the options back into the editors.
 */
package org.fenrenex.games.card.spite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fenrenex.game.option.ListOptionEditor;
import org.fenrenex.game.option.ListOptionEditorImpl;
import org.fenrenex.game.option.OptionEditor;
import org.fenrenex.game.option.OptionManager;
import org.fenrenex.game.option.Options;
import org.fenrenex.game.option.UnsupportedOptionCombination;

public class SpiteOptionManager implements OptionManager {

    private final ListOptionEditor<Integer> cardCountEditor;

    private final ListOptionEditor<SpiteDifficulty> difficultyEditor;

    public SpiteOptionManager() {
        List<Integer> cardCountValues = Arrays.asList(15, 20, 25);
        // Card counts are limited to 15, 20 and 25, the sizes the variants cover, with 20 as the
        // default.
        cardCountEditor = new ListOptionEditorImpl<>("basic", "cardCount", cardCountValues, 20);

        List<SpiteDifficulty> difficultyValues = Arrays.asList(SpiteDifficulty.values());
        difficultyEditor = new ListOptionEditorImpl<>("basic", "difficulty", difficultyValues, SpiteDifficulty.EASY);
    }

    @Override
    public Options createDefaultOptions() {
        SpiteOptions result = new SpiteOptions();
        // EASY_20 matches the two editor defaults of 20 cards and EASY.
        result.setVariant(SpiteVariant.EASY_20);
        return result;
    }

    @Override
    public List<OptionEditor> getOptionEditors() {
        List<OptionEditor> editors = new ArrayList<>();
        editors.add(cardCountEditor);
        editors.add(difficultyEditor);
        return editors;
    }

    @Override
    public void getEditorState(Options options) {
        SpiteOptions spiteOptions = (SpiteOptions) options;
        spiteOptions.setDifficulty(difficultyEditor.getValue());
        spiteOptions.setCardCount(cardCountEditor.getValue());
    }

    @Override
    public void setEditorState(Options options) throws UnsupportedOptionCombination {
        SpiteOptions spiteOptions = (SpiteOptions) options;
        difficultyEditor.setValue(spiteOptions.getDifficulty());
        cardCountEditor.setValue(spiteOptions.getCardCount());
    }
}
