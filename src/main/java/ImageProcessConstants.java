/**
 * Constants related to image pre processing
 * 
 */
public class ImageProcessConstants {
}
