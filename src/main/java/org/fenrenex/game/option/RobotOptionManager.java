/*
 * Option manager with one robot-name editor built on the given game option manager; it moves the
 * robot name between that editor and RobotOptions objects.
 */
package org.fenrenex.game.option;

import java.util.Collections;
import java.util.List;

import org.fenrenex.game.robot.RobotRegister;

public class RobotOptionManager implements OptionManager {

    private final RobotNameEditor robotEditor;

    public RobotOptionManager(RobotRegister<?> robotRegister,
            OptionManager baseManager) {
        robotEditor = new RobotNameEditor(robotRegister,
                baseManager);
    }

    public Options createDefaultOptions() {
        RobotOptions result = new RobotOptionsImpl();
        return result;
    }

    public List<OptionEditor> getOptionEditors() {
        return Collections.<OptionEditor> singletonList(robotEditor);
    }

    /**
     * Both state methods cast to RobotOptions, so any other Options type throws
     * ClassCastException.
     */
    public void getEditorState(Options options) {
        RobotOptions robotOptions = (RobotOptions) options;
        String value = robotEditor.getValue();
        robotOptions.setRobot(value);
    }

    public void setEditorState(Options options) throws UnsupportedOptionCombination {
        RobotOptions robotOptions = (RobotOptions) options;
        // The name is stored as given, without checking it against the valid robot names.
        robotEditor.setValue(robotOptions.getRobot());
    }

}
