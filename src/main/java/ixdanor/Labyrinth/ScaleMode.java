/*
 * Four named scaling choices: None, Fill, Shrink and Resize; no behavior is attached to them here.
 */
package ixdanor.Labyrinth;

public enum ScaleMode{None, Fill, Shrink, Resize};
