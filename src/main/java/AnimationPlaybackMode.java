/**
 * Declares an empty public class with no fields, methods or constructors.
 */
public class AnimationPlaybackMode {

}
