/*
 * Reads a named variable from the environment at evaluation time.
 */
package org.fenrenex.expression;

public class Var implements Expression {

	private final String name;

	public Var(String name) {
		this.name = name;
	}

	@Override
	public Object evaluate(Environment environment) {
		return environment.getValue(name);
	}

	@Override
	public String yield() {
		// The name is written between single quotes exactly as stored.
		return "var('" + name + "')";
	}

}
