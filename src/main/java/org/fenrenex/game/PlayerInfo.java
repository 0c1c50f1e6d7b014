/*
 * Serializable record of a player's name, user id and robot flag. The fields are non-final, so the
 * no-arg constructor leaves them at null, 0 and false.
 */
package org.fenrenex.game;

import java.io.Serializable;

public class PlayerInfo implements Serializable {

	private static final long serialVersionUID = -3794444791163856803L;

	private String name;

	private int userId;

	private boolean robot;

	public PlayerInfo(String name, int userId, boolean robot) {
		this.name = name;
		this.userId = userId;
		this.robot = robot;
	}

	/*
	 * Prepare for serialization.
	 */
	public PlayerInfo() {
	}

	public String getName() {
		return name;
	}

	public int getUserId() {
		return userId;
	}

	public boolean isRobot() {
		return robot;
	}

	@Override
	public String toString() {
		// The robot flag is not included.
		return "PlayerInfo[name=" + name + ",userId=" + userId + "]";
	}
}
