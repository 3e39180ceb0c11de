/**
 * An empty public class that declares no fields or methods at all.
 */
public class MenuManager {
}
