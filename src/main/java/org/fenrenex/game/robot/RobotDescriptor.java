/*
 * Holds one fixed robot name as a ViewerDescriptor; without equals or hashCode, two descriptors
 * are equal only when identical.
 */
package org.fenrenex.game.robot;

import org.fenrenex.game.viewer.ViewerDescriptor;

/**
 * Names a robot registered in a RobotRegister.
 */
public class RobotDescriptor implements ViewerDescriptor {

	private final String name;

	public RobotDescriptor(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// A name of null prints as "RobotDescriptor[null]".
		return "RobotDescriptor[" + name + "]";
	}
}
