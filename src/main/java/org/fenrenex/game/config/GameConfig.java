/*
 * Entry point for one game. It creates the game factory, the human controller factory, the robot
 * register, the option manager, the move serializers and the rating calculators, and exposes the
 * game's descriptor and duplicate-play flag.
 */
package org.fenrenex.game.config;

import java.util.List;

import org.fenrenex.game.GameDescriptor;
import org.fenrenex.game.GameFactory;
import org.fenrenex.game.GameVariant;
import org.fenrenex.game.controller.client.ControllerFactory;
import org.fenrenex.game.move.MoveListSerializer;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.OptionManager;
import org.fenrenex.game.rating.RatingCalculator;
import org.fenrenex.game.robot.RobotRegister;
import org.fenrenex.util.JavaLiteralSerializer;

/**
 * Game configuration object
 */
public interface GameConfig {

	GameFactory<?, ?> createGameFactory();

	ControllerFactory createHumanControllerFactory();

	RobotRegister<?> createRobotRegister();

	OptionManager createOptionManager();

	MoveListSerializer createMoveListSerializer();

	JavaLiteralSerializer<PlayerMove> createJavaLiteralMoveSerializer();

	GameDescriptor getGameDescriptor();
	
	/**
	 * Calculators are chosen per variant and per whether the player is a robot.
	 */
	List<RatingCalculator> createRatingCalculators(GameVariant variant, boolean bRobot);

	boolean isDuplicateEnabled();
}
