package unnamed;

/**
 * Receives named events posted through EventBus.
 */
public interface ContextListener extends EventBus.Listener {
}
