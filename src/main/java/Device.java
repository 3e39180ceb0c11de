/*
 * Adapts the game to one handset as a full-screen GameCanvas, holding its screen size, font tables
 * and keypad layout. Raw key codes pass through getKeyMap, which turns them into the single-bit K_
 * masks from Constants, and the soft keys swap roles when Engine.reverseTooltips is set. Sound and
 * device requests arrive as integer selectors and are passed on to Engine or to the MIDlet.
 * Visibility changes are reported by setting static flags on Engine. The static
 * ignoreNextHideNotify flag links getKeyMap and hideNotify: pressing key -36 or -37 makes the next
 * hide event be ignored once.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Implementing both constant interfaces lets the K_, SOUND_ and DEVICE_ names be used here without
 * qualification.
 */
public class Device extends GameCanvas implements Constants, GameConstants {
    
    public final static int DEVICE_ID = 1001;
    
    public final static int GFX_SIZE = 0;
    
    // Width and height we are working with in the game
    public static final int WIDTH = 132;
    public static final int HEIGHT = 176;
    
    /**
     * Written by deviceFunction(DEVICE_INIT_FONT, ...); it becomes true only for the exact string
     * "1", so any other string turns bitmap fonts off.
     */
    public static boolean USE_BITMAP_FONTS = true;
    
    /**
     * Font type to use for each font slot.
     */
    public static int[] FONT_TYPE =
    {
        0, 0,
        1, 1, 1
    };
    
    /**
     * Shadow color for each font slot.
     */
    public static final int[] MIDP_FONT_SHADOW_COLOR =
    {
        0x00FD4C02, 0x00FD4C02,
        0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF
    };
    
    /**
     * Index into MIDP_FONT_FACES, and in groups of four into MIDP_FONT_PROPS, so face i's
     * properties start at i * 4; for example, MEDIUM = 1 reads entries 4 to 7, which are 13, 5, 2,
     * 0.
     */
    private final static int MIDP_FONT_FACE_SMALL     = 0,
    MIDP_FONT_FACE_MEDIUM    = 1,
    MIDP_FONT_FACE_LARGE     = 2;
    
    /**
     * Font faces to use (from predefined font set).
     */
    public static final Font[] MIDP_FONT_FACES =
    {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE)
    };
    
    /**
     * Font properties, four values for each MIDP font face.
     */
    public static final int[] MIDP_FONT_PROPS =
    {
        // Small fonts
        11, 4, 1, 0,
        // Medium fonts
        13, 5, 2, 0,
        // Large fonts
        16, 6, 2, 0
    };
    
    /**
     * Rendering compositions for fonts, two values for each font slot.
     */
    public static final int[] MIDP_FONT_COMPOSITIONS =
    {
        0x00000000,
        0x00FFFFFF,
        0x00000002,
        0x00FFFFFF,
        0x00000001,
        0x00FFFFFF,
        0x00000002,
        0x00FFFFFF,
        0x00000000,
        0x00FD4C02
    };
    
    /**
     * Index into BMP_FONT_FACES in pairs, so face i uses entries i * 2 and i * 2 + 1; for example,
     * LARGE = 1 reads entries 2 and 3.
     */
    private final static int BMP_FONT_FACE_SMALL     = 0, BMP_FONT_FACE_LARGE = 1;
    
    public static final int[] BMP_FONT_FACES =
    {
        0x00010065, 0x00010064, // Small
        0x00010063, 0x00010062, // Large
    };

    /**
     * Rendering compositions for bitmap fonts, two values for each font face.
     */
    public static final int[] BMP_FONT_COMPOSITIONS =
    {
            0x00000000,
        0xFFFFFFFF,

            0x00000001,
        0xFFFFFFFF,
    };
    
    /**
     * Spacing between form elements.
     */
    public static final int
    SPACING_FORM_GENERAL = 3,
    SPACING_FORM_ARROW_EDGE = 2;
    
    public static final int MENU_LINE_SPACING = 3;
    
    public final static int HANDLE_EVENT_DELAY = 0;
    
    public final static int EVENT = 2;
    
    // Game Key Set
    private final static int
    
    KEY_UP_MAPPING        = Canvas.KEY_NUM2,
                            
    KEY_DOWN_MAPPING      = Canvas.KEY_NUM8,
                            
    KEY_LEFT_MAPPING      = Canvas.KEY_NUM4,
                            
    KEY_RIGHT_MAPPING     = Canvas.KEY_NUM6,
                            
    KEY_UL_MAPPING        = Canvas.KEY_NUM1,
                            
    KEY_UR_MAPPING        = Canvas.KEY_NUM3,
                            
    KEY_DL_MAPPING        = Canvas.KEY_NUM7,
    
    KEY_DR_MAPPING        = Canvas.KEY_NUM9,
    
    KEY_FIRE_MAPPING      = Canvas.KEY_NUM5,
    
    KEY_STAR_MAPPING      = Canvas.KEY_STAR,
    
    // Keys for device
    KEY_SOFTLEFT = -1,
    KEY_SOFTRIGHT = -4;
    
    /**
     * Listed in the same order as the up, down, left, right, UL, UR, DL, DR key mappings above.
     */
    public static final String[] STRING_8WAY = {"2", "8", "4", "6", "1", "3", "7", "9"};
    
    /**
     * Set by getKeyMap for key codes -36 and -37, and consumed by hideNotify, which clears it and
     * skips setting the Engine flags for that one hide.
     */
    public static boolean ignoreNextHideNotify;
    
    public Device() {

        // GameCanvas(false) keeps key events enabled, so keyPressed-style callbacks still reach
        // the canvas.
        super(false);

        // Full-screen mode gives the canvas the whole display instead of leaving room for a title
        // or ticker.
        super.setFullScreenMode(true);
    }
    
    /**
     * Instance convenience form that passes 0 as the parameter, which matters only for SOUND_PLAY.
     */
    public int soundFunction(int function) {
        return soundFunction(function, 0);
    }
    
    /**
     * Only SOUND_RESUME reports a result, 1 if Engine.DeviceSound_resume returned true and 0
     * otherwise; every other selector, including SOUND_INTERRUPTED and unknown codes, returns 0.
     */
    public static int soundFunction(int function, int param) {
        switch (function) {
            case SOUND_INIT:
                Engine.DeviceSound_init();
                break;
            case SOUND_STOP:
                Engine.DeviceSound_stop();
                break;
            case SOUND_RESUME:
                return Engine.DeviceSound_resume() ? 1 : 0;
            case SOUND_PLAY:
                Engine.DeviceSound_play(param);
                break;
            default:
                break;
        }
        return 0;
    }
    
    /**
     * Always returns 0 when it finishes normally. A null param with DEVICE_INIT_FONT throws
     * NullPointerException from equals, and exceptions raised by platformRequest propagate through
     * the throws clause.
     */
    public static int deviceFunction(int function, String param) throws Exception {
        switch (function) {
            case DEVICE_PLATFORM_REQUEST:
                ((MIDlet) Engine.parent).platformRequest(param);
                break;
            case DEVICE_INIT_FONT:
                USE_BITMAP_FONTS = param.equals("1");
                break;
            default:
                break;
        }
        return 0;
    }
    
    public static void vibrate(int duration) {
    }
    
    public void setBackLight(boolean backLight) {
    }
    
    /**
     * Called by MIDP when the canvas leaves the screen; unless the flag set by getKeyMap is
     * pending, it raises both Engine.handleEvent and Engine.hideNotify.
     */
    public void hideNotify() 
    {
        if (ignoreNextHideNotify) {
            ignoreNextHideNotify = false;
        } else {
            Engine.handleEvent = true;
            Engine.hideNotify = true;
        }
    }
        
    /**
     * Clears only Engine.hideNotify and leaves Engine.handleEvent as it is, so a pending event
     * raised by hideNotify is still handled after the canvas is shown again.
     */
    public void showNotify() {
        Engine.hideNotify = false;
    }
    
    /**
     * Explicit raw codes are tested before the getGameAction fallback, so the first match wins;
     * for example, keyCode -1 with reverseTooltips false returns K_SOFT_SELECT, and with it true
     * returns K_SOFT_BACK.
     */
    public int getKeyMap(int keyCode) {
        // Key codes -36 and -37 are ignored together with the next hideNotify
        if (keyCode != -36 && keyCode != -37) {
            // Because KEY_NUM5 is matched here first, the 5 key yields K_5 and never reaches the
            // FIRE game action below.
            if (keyCode == KEY_FIRE_MAPPING) {
                return K_5;
            }
            if (keyCode == KEY_SOFTLEFT) {
                // The two soft keys trade results when Engine.reverseTooltips is true, matching
                // the label choice in getRightSoftkey.
                return Engine.reverseTooltips ? K_SOFT_BACK : K_SOFT_SELECT;
            }
            if (keyCode == KEY_SOFTRIGHT) {
                return Engine.reverseTooltips ? K_SOFT_SELECT : K_SOFT_BACK;
            }
            if (keyCode == KEY_UP_MAPPING) {
                return K_UP;
            }
            if (keyCode == KEY_DOWN_MAPPING) {
                return K_DOWN;
            }
            if (keyCode == KEY_LEFT_MAPPING) {
                return K_LEFT;
            }
            if (keyCode == KEY_RIGHT_MAPPING) {
                return K_RIGHT;
            }
            if (keyCode == KEY_UL_MAPPING) {
                return K_UL;
            }
            if (keyCode == KEY_UR_MAPPING) {
                return K_UR;
            }
            if (keyCode == KEY_DL_MAPPING) {
                return K_DL;
            }
            if (keyCode == KEY_DR_MAPPING) {
                return K_DR;
            }
            if (keyCode == KEY_STAR_MAPPING) {
                return K_STAR;
            }
            if (keyCode == Canvas.KEY_POUND) {
                return K_POUND;
            }
            if (keyCode == Canvas.KEY_NUM0) {
                return K_0;
            }
            // Fallback for codes matched by none of the checks above, such as dedicated navigation
            // keys; K_FIRE comes only from this path, and any code whose game action is not listed
            // gives K_OTHER.
            switch (getGameAction(keyCode)) {
                case Canvas.UP:
                    return K_UP;
                case Canvas.LEFT:
                    return K_LEFT;
                case Canvas.RIGHT:
                    return K_RIGHT;
                case Canvas.DOWN:
                    return K_DOWN;
                case Canvas.FIRE:
                    return K_FIRE;
                default:
                    return K_OTHER;
            }
        }
        // Reached only for codes -36 and -37, which produce no key and make hideNotify ignore the
        // next hide.
        ignoreNextHideNotify = true;
        return K_NOKEY;
    }
    
    /**
     * Labels join an Engine text entry with the keypad digit that getKeyMap maps to the same
     * action, here "/5" for fire.
     */
    public static String getFire() {
        return Engine.getText(82) + "/5";
    }
    
    public static String getLeft() {
        return Engine.getText(83) + "/4";
    }
    
    public static String getRight() {
        return Engine.getText(84) + "/6";
    }
    
    public static String getRightSoftkey() {
        // Picks text 87 or 88 depending on reverseTooltips, following the soft-key swap in
        // getKeyMap.
        return Engine.getText(Engine.reverseTooltips ? 87 : 88);
    }
    
    public void paint(Graphics g) {
    }
    
    public static void initFadeEffect(int width, int height, int edgeColor, Image gameFrame) {
    }
    
    public static void clearFadeEffectBuffer() {
    }
    
    public static void tickFadeEffect(int cycleCount, int step) {
    }
    
    public static void drawFadeEffect(Graphics g) {
    }

}
