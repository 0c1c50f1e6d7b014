/*
 * Builds the controller for one seat: human, robot or scenario. Each method reads the model and
 * seat from the MoveMaker, obtains a viewer, wraps the move maker in a MovePermissionManagerImpl
 * and hands all of them to a controller factory through an ActiveControllerContext. The robot's
 * viewer factory is looked up by player name in the RobotRegister. The robot and scenario
 * controller factories and the scenario viewer factory are created here; only the human factories
 * and the register are supplied by the caller.
 */
package org.fenrenex.game.local;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.Controller;
import org.fenrenex.game.controller.client.ActiveControllerContext;
import org.fenrenex.game.controller.client.ControllerFactory;
import org.fenrenex.game.controller.client.MovePermissionManagerImpl;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.robot.RobotControllerFactory;
import org.fenrenex.game.robot.RobotDescriptor;
import org.fenrenex.game.robot.RobotRegister;
import org.fenrenex.game.test.ScenarioController;
import org.fenrenex.game.test.ScenarioControllerFactory;
import org.fenrenex.game.viewer.DummyViewerFactory;
import org.fenrenex.game.viewer.Viewer;
import org.fenrenex.game.viewer.ViewerFactory;

public class PlayerFactory {

    /** The controller factory. */
    private final ControllerFactory humanControllerFactory;

    /** The viewer factory. */
    private final ViewerFactory viewerFactory;

    /** The robot controller factory. */
    private final ControllerFactory robotControllerFactory;

    /** The robot viewer factory. */
    private final RobotRegister robotFactories;

    /** The scenario controller factory */
    private final ScenarioControllerFactory scenarioControllerFactory;

    /** The scenario viewer factory */
    private final ViewerFactory scenarioViewerFactory;

    public PlayerFactory(ControllerFactory humanControllerFactory, ViewerFactory viewerFactory, RobotRegister robotFactories) {
        this.humanControllerFactory = humanControllerFactory;
        this.viewerFactory = viewerFactory;
        this.robotControllerFactory = new RobotControllerFactory();
        this.robotFactories = robotFactories;
        this.scenarioControllerFactory = new ScenarioControllerFactory();
        // Scenario players get a dummy viewer; any real display comes from the extra human
        // controller built in addScenarioPlayer.
        this.scenarioViewerFactory = new DummyViewerFactory<>();
    }

	@SuppressWarnings("unchecked")
    public Controller addHumanPlayer(MoveMaker moveMaker, PlayerInfo info, PlayerOptions options) {

        int seat = moveMaker.getSeat();
        GameModel gameModel = moveMaker.getModel();
        Viewer viewer = viewerFactory.createViewer(gameModel, seat, info);
        MovePermissionManagerImpl movePermissionManager = new MovePermissionManagerImpl(moveMaker);

        ActiveControllerContext context = new ActiveControllerContext(gameModel, seat, viewer, movePermissionManager, moveMaker);
        return humanControllerFactory.createController(context);
    }

    /**
     * Same wiring as the other human variant, but the caller supplies the viewer, so no PlayerInfo
     * is needed.
     */
    @SuppressWarnings("unchecked")
    public Controller addHumanPlayer(MoveMaker moveMaker, Viewer viewer) {

        MovePermissionManagerImpl movePermissionManager = new MovePermissionManagerImpl(moveMaker);

        ActiveControllerContext context = new ActiveControllerContext(moveMaker.getModel(), moveMaker.getSeat(), viewer, movePermissionManager, moveMaker);
        return humanControllerFactory.createController(context);
    }

    @SuppressWarnings("unchecked")
    public Controller addRobotPlayer(MoveMaker moveMaker, PlayerInfo info, PlayerOptions options) {

        // The lookup key is built from the player's name alone; an unregistered name throws before
        // any viewer or controller is created.
        ViewerFactory robotViewerFactory = robotFactories.getFactory(new RobotDescriptor(info.getName()));
        if (robotViewerFactory == null) {
            throw new RuntimeException("No robot factory found for " + info.getName());
        }

        int seat = moveMaker.getSeat();
        Viewer viewer = robotViewerFactory.createViewer(moveMaker.getModel(), seat, info);

        MovePermissionManagerImpl movePermissionManager = new MovePermissionManagerImpl(moveMaker);

        ActiveControllerContext context = new ActiveControllerContext(moveMaker.getModel(), seat, viewer, movePermissionManager, moveMaker);

        Controller controller = robotControllerFactory.createController(context);
        return controller;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public ScenarioController addScenarioPlayer(MoveMaker moveMaker, PlayerInfo info, PlayerOptions options) {

        int seat = moveMaker.getSeat();
        GameModel gameModel = moveMaker.getModel();
        Viewer viewer = scenarioViewerFactory.createViewer(gameModel, seat, info);
        MovePermissionManagerImpl movePermissionManager = new MovePermissionManagerImpl(moveMaker);

        ActiveControllerContext context = new ActiveControllerContext(gameModel, seat, viewer, movePermissionManager, moveMaker);
        // The cast relies on the scenario factory returning a ScenarioController.
        ScenarioController controller = (ScenarioController) scenarioControllerFactory.createController(context);

        // For seat 0 only, and only when a viewer factory exists, a second human controller with a
        // real viewer is built on the same move maker and permission manager. Its return value is
        // not kept, and only the scenario controller is returned.
        if (viewerFactory != null && seat == 0) {
            Viewer realViewer = viewerFactory.createViewer(gameModel, seat, info);
            context = new ActiveControllerContext(gameModel, seat, realViewer, movePermissionManager, moveMaker);
            humanControllerFactory.createController(context);
        }

        return controller;
    }
}
