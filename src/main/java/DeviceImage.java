/*
 * Wraps a MIDP Image together with a source rectangle (clip_x, clip_y, width, height), so several
 * instances can share one decoded image and each draw its own region. Full images are decoded from
 * bytes, either passed in directly or fetched by resource index through Engine. divide cuts an
 * instance into a grid of such views. The drawImage methods convert the requested anchor to a
 * top-left position, then call drawRegion with the rectangle and a transform.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DeviceImage implements Constants {
    
    private Image image;
    /**
     * Nothing in this class changes this field, so drawImage passes 0 as the transform, which
     * drawRegion treats as no transform.
     */
    private int manipulation = 0;
    /**
     * Top-left corner of the drawn region within the shared image; it stays 0 for instances
     * decoded from bytes.
     */
    private int clip_x, clip_y;
    public short width, height;
    
    public final static boolean USE_CLIPPING = false;
    
    public DeviceImage(final byte [] data) {
        createImage(data);
    }
    
    public DeviceImage(int index) {
        final byte [] data = Engine.ResourceManager_getResource(index);
        createImage(data);
    }
    
    /**
     * Any exception, including a NullPointerException from null data or a decode failure, is
     * swallowed, leaving image null and width and height at 0.
     */
    private void createImage(final byte [] data) {
        try {
            image = Image.createImage(data, 0, data.length);
            width = (short) image.getWidth();
            height = (short) image.getHeight();
        } catch(Exception e) {
        }
    }
    
    /**
     * The new view shares the source's Image object instead of copying pixels, and its
     * manipulation starts at 0.
     */
    public DeviceImage(final DeviceImage source, final int clip_x, final int clip_y, final int width, final int height)
    {
        this.width = (short) width;
        this.height = (short) height;
        this.image = source.image;
        this.clip_x = clip_x;
        this.clip_y = clip_y;
    }
    
    /**
     * Splits the image into a horizontal strip of equal frames at full height; for example, width
     * 96 with 4 frames gives four 24-pixel-wide views. Passing 0 frames throws
     * ArithmeticException.
     */
    public DeviceImage [] divide(final int frames) {
        return divide(width / frames, height);
    }

    /**
     * Views are stored row by row, and integer division drops any leftover columns or rows; for
     * example, a 50x30 image cut into 16x16 gives nx = 3 and ny = 1, so three views at x = 0, 16
     * and 32.
     */
    public DeviceImage [] divide(final int sub_width, final int sub_height) {
        final int nx = width / sub_width;
        final int ny = height / sub_height;
        final DeviceImage [] result = new DeviceImage[ny * nx];
        int i = 0;
        for(int y = 0; y < ny; y++) {
            for(int x = 0; x < nx; x++) {
                result[i++] = new DeviceImage(this, x * sub_width, y * sub_height, sub_width, sub_height);
            }
        }

        return result;
    }

    public void drawImageAs(final Graphics g, int x, int y, int manip)
    {
        this.drawImageAs(g, x, y, manip, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The anchor bits are turned into a top-left offset using this view's width and height; for
     * example, HCENTER|BOTTOM at (66, 176) for a 20x10 view draws at (56, 166).
     */
    public void drawImageAs(final Graphics g, int x, int y, int manip, int anchor)
    {
        if(anchor != (Graphics.TOP | Graphics.LEFT)) {
            if((anchor & Graphics.RIGHT) != 0) {
                x -= width;
            }
            if((anchor & Graphics.HCENTER) != 0) {
                x -= (width >> 1);
            }
            if((anchor & Graphics.BOTTOM) != 0) {
                y -= height;
            }
            if((anchor & Graphics.VCENTER) != 0) {
                y -= (height >> 1);
            }
        }

        g.drawRegion(image, clip_x, clip_y, width, height, manip, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawImage(final Graphics g, int x, int y) {
        this.drawImageAs(g, x, y, manipulation, Graphics.TOP | Graphics.LEFT);
    }
    
    public void drawImage(final Graphics g, int x, int y, int anchor)
    {
        this.drawImageAs(g, x, y, manipulation, anchor);
    }
    
    /**
     * Draws the entire shared image at (x, y), ignoring the clip rectangle and the manipulation
     * field.
     */
    public void drawImageNoClipping(final Graphics g, int x, int y) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
}
