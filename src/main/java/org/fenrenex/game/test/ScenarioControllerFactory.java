/*
 * Returns a new ScenarioController for each controller context it receives, so each seat built
 * through this factory reports its turns on an initiative lock.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.controller.Controller;
import org.fenrenex.game.controller.client.ControllerContext;
import org.fenrenex.game.controller.client.ControllerFactory;

/**
 * Creates controllers for the test scenario.
 * 
 */
public class ScenarioControllerFactory implements ControllerFactory
{

    @Override
    public Controller createController(ControllerContext context)
    {
        return new ScenarioController(context);
    }
}
