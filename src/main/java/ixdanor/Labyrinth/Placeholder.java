/*
 * An empty final class with no members.
 */
package ixdanor.Labyrinth;

public final class Placeholder {
}
