package app.grid;

/**
 * A slot type for the actors of an event script.
 */
public class Actor {
}
