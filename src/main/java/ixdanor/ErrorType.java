/*
 * The kind of failure ErrorScreen reports; None draws only the exit hint.
 */
package ixdanor;

public enum ErrorType
{
	None, OutOfMemory, RuntimeException
}
