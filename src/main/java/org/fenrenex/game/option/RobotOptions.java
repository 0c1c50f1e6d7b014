/*
 * Options naming the chosen robot; its group and property names are both "robot".
 */
package org.fenrenex.game.option;

public interface RobotOptions extends Options {

    public static final String GROUP_ROBOT = "robot";
    
    public static final String PROPERTY_ROBOT = "robot";
    
    public String getRobot();

    public void setRobot(String name);

}
