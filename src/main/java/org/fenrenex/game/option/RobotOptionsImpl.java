/*
 * Holds the chosen robot name as plain state, null until setRobot; listener support comes from
 * OptionsImpl.
 */
package org.fenrenex.game.option;

public class RobotOptionsImpl extends OptionsImpl implements RobotOptions {

    private static final long serialVersionUID = 6274910534527554356L;

    private String robot;

    public String getRobot() {
        return robot;
    }

    public void setRobot(String name) {
        this.robot = name;
    }

}
