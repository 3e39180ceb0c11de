/**
 * Platform dependent constants.
 */
public interface Constants {
    
    /**
     * These flags are compile-time constants, so Java drops any if block guarded by a false one
     * from the compiled class.
     */
    static final boolean DEBUG = false;
    
    static final boolean DEBUG_TIMING = false;
    static final boolean DEBUG_MEMORY_DURING_LOADING = false;
        
    static final boolean DEBUG_MEMORY = false;
    
    static final boolean DEBUG_LEVEL_SKIP = false;

    static final boolean DEBUG_TOUCH_SCREEN = false;
    
    static final boolean CHEAT = true;
    
    // Debuging end
    
    static final boolean TEMP_BACKGROUNDS = false;
    
    /**
     * Each key code is a distinct single bit, so several held keys can be ORed into one int mask
     * and tested with &; K_NOKEY is the empty mask, and the highest bit, K_5 at 1 << 16, fits
     * easily in an int.
     */
    static final int
    // Key press codes
    K_NOKEY             = 0,
    K_UP                = 1 << 0,
    K_DOWN              = 1 << 1,
    K_LEFT              = 1 << 2,
    K_RIGHT             = 1 << 3,
    K_FIRE              = 1 << 4,
    K_FIRE2             = 1 << 5,
    K_SOFT_SELECT       = 1 << 6,
    K_SOFT_BACK         = 1 << 7,
    K_UL                = 1 << 8,
    K_UR                = 1 << 9,
    K_DL                = 1 << 10,
    K_DR                = 1 << 11,

    K_STAR              = 1 << 12,
    K_OTHER             = 1 << 13,
    K_POUND             = 1 << 14,
    K_0                 = 1 << 15,
    K_5                 = 1 << 16;
    
    /**
     * Selectors for Device.deviceFunction: 0 forwards the string to the MIDlet's platformRequest,
     * and 1 switches bitmap fonts on only when the string is "1".
     */
    static final int
    DEVICE_PLATFORM_REQUEST = 0,
    DEVICE_INIT_FONT = 1;

    /**
     * Selectors for Device.soundFunction; only SOUND_RESUME yields a non-zero result there, and
     * SOUND_INTERRUPTED falls to its default branch and does nothing.
     */
    static final int
    SOUND_INIT = 0,
    SOUND_STOP = 1,
    SOUND_RESUME = 2,
    SOUND_PLAY = 3,
    SOUND_INTERRUPTED = 4;
    
    /**
     * FONT_COUNT equals the five slots in Device.FONT_TYPE and Device.MIDP_FONT_SHADOW_COLOR,
     * which are indexed by these values.
     */
    static final int
    FONT_SMALL = 0,
    FONT_LARGE = 1,
    FONT_MIDP_MEDIUM = 2,
    FONT_MIDP_LARGE = 3,
    FONT_MIDP_SMALL = 4,
    FONT_COUNT = 5;
}
