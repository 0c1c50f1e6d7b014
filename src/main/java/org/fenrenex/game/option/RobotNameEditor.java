/*
 * Editor for choosing a robot by name, where the valid names depend on the current game options.
 * It listens to every editor of the given game option manager; on each of their value changes it
 * copies their state into a private GameOptions object, asks the register for the valid robot
 * names and falls back to the register's default robot when the chosen one is no longer valid.
 */
package org.fenrenex.game.option;

import java.util.List;

import org.fenrenex.game.robot.RobotRegister;

public class RobotNameEditor extends AbstractOptionEditor
        implements ListOptionEditor<String>, OptionEditorListener {

    private final RobotRegister<?> robotRegister;

    private final OptionManager gameOptionManager;

    private final GameOptions gameOptions;

    private String value;

    public RobotNameEditor(RobotRegister<?> robotRegister,
            OptionManager gameOptionManager) {
        super(RobotOptions.GROUP_ROBOT, RobotOptions.PROPERTY_ROBOT);
        this.robotRegister = robotRegister;
        this.gameOptionManager = gameOptionManager;
        gameOptions = (GameOptions) gameOptionManager.createDefaultOptions();
        List<OptionEditor> editors = gameOptionManager.getOptionEditors();
        for (OptionEditor editor : editors) {
            editor.subscribeOptionEditorListener(this);
        }
        gameOptionManager.getEditorState(gameOptions);
        value = robotRegister.getDefaultRobot(gameOptions);
    }

    public List<String> getItems() {
        gameOptionManager.getEditorState(gameOptions);
        return robotRegister.getValidRobotNames(gameOptions);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        fireOptionChanged();
    }

    public void optionChanged() {
        fireItemsChanged();
        // getItems refreshes gameOptions first, so the default robot below is computed from the
        // current game settings.
        List<String> items = getItems();
        if (!items.contains(value)) {
            setValue(robotRegister.getDefaultRobot(gameOptions));
        }
    }

    public void itemsChanged() {

    }
}
