/*
 * Keeps robot viewer factories by name, each with an options predicate saying when the robot may
 * be used and a flag saying whether it is a default choice. getValidRobotNames lists names in
 * registration order, because the conditions map is linked, and getDefaultRobot returns the first
 * valid name flagged as default. getFactory and getCondition cast the descriptor to
 * RobotDescriptor, so any other descriptor type throws ClassCastException.
 */
package org.fenrenex.game.robot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.viewer.ViewerDescriptor;
import org.fenrenex.game.viewer.ViewerFactory;
import org.fenrenex.game.viewer.ViewerFactoryRegister;
import org.fenrenex.login.UserDirectory;
import org.fenrenex.util.predicate.ConstantPredicate;
import org.fenrenex.util.predicate.Predicate;

public class RobotRegister<Model extends GameModel<?,?,?>> implements ViewerFactoryRegister<Model> {

	private final Map<String, ViewerFactory<Model>> factories = new HashMap<String, ViewerFactory<Model>>();
	
	/**
	 * Linked so that iteration follows registration order; registering a name again replaces its
	 * entry but keeps its original position.
	 */
	private final Map<String, Predicate<GameOptions>> conditions = new LinkedHashMap<>();
	
	private final Map<String, Boolean> defaults = new HashMap<>();
	
	public RobotRegister(UserDirectory ud, String robotName, ViewerFactory<Model> factory) {
		this();
		Predicate<GameOptions> validWhen = ConstantPredicate.getTrue(GameOptions.class);
		registerRobotFactory(robotName, validWhen, factory, true);
	}
	
	
	public RobotRegister() {}


	public void registerRobotFactory(String name, Predicate<GameOptions> validWhen, ViewerFactory<Model> factory, boolean defaultEnabled) {
		factories.put(name, factory);
		conditions.put(name, validWhen);
		defaults.put(name, defaultEnabled);
	}

	@Override
	public ViewerFactory<Model> getFactory(ViewerDescriptor viewerDescriptor) {
		ViewerFactory<Model> ret = factories.get(((RobotDescriptor)viewerDescriptor).getName());
		return ret;
	}


	public Predicate<? extends GameOptions> getCondition(ViewerDescriptor viewerDescriptor) {
		Predicate<? extends GameOptions> ret = conditions.get(((RobotDescriptor)viewerDescriptor).getName());
		return ret;
	}
	
	public List<String> getValidRobotNames(GameOptions options) {
		List<String> ret = new ArrayList<String>();
		
		for (Map.Entry<String, Predicate<GameOptions>> entry : conditions.entrySet()) {
			Predicate<GameOptions> validWhen = entry.getValue();
			// A null predicate counts as always valid here, unlike isValidRobot, which rejects a
			// name without a predicate.
			if (validWhen != null && ! validWhen.evaluate(options)) {
				continue;
			}
			
			ret.add(entry.getKey());
		}
		
		return ret;
	}
	
	public boolean isValidRobot(String robotName, GameOptions options) {
		Predicate<GameOptions> p = conditions.get(robotName);
		return p != null && p.evaluate(options);
	}
	
	private boolean isDefaultRobot(String robotName) {
		// Unboxing throws NullPointerException for an unknown name; getDefaultRobot only passes
		// registered names, which registerRobotFactory puts in all three maps.
		boolean ret = defaults.get(robotName);
		return ret;
	}


	public String getDefaultRobot(GameOptions options) {
		for (String name : getValidRobotNames(options)) {
			if (isDefaultRobot(name)) {
				return name;				
			}
		}
		return null;
	}

}
