/*
 * A callback with no arguments; AppActivity runs config.cleanup on destroy.
 */
package ixdanor;

public interface Task
{
	void execute();
}
