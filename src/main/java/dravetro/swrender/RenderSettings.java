/*
 * Holds mutable rendering parameters: output size limits, line width, shading weight, zoom, view
 * center, rotation angles, shift and highlight style. Settings given as key and text go through
 * evalMeta, which parses the text into a typed object, and then set, which casts and stores it.
 * Both switch over the same keys, so a key added to one must be added to the other. getFrom copies
 * another instance or takes an absolute rotation from a step, and copyWithMcmToPixel derives a
 * copy scaled to pixels for a given dpi.
 */
package dravetro.swrender;

import dravetro.ldraw.LDrawLineStep;
import dravetro.ldraw.LDrawPoint;

public class RenderSettings {
    
    /**
     * Output size limits; copyWithMcmToPixel scales them by dpi/2540 with integer division.
     */
    public int maxWidth = 640;
    public int maxHeight = 480;

    public double lineWidth = 1.0;
    public double shadeWeight = 5.4;
    public double zoom = 1.0;
    public double centerX = 0.0;
    public double centerY = 0.0;
    public double centerZ = 0.0;
    /**
     * Rotation angles; an absolute-rotation step overwrites all three through
     * getFrom(LDrawLineStep).
     */
    public double rotX = 30.0;
    public double rotY = 45.0;
    public double rotZ = 0.0;
    
    /**
     * Shift offsets, converted by dpi/2540 in floating point in copyWithMcmToPixel.
     */
    public double shiftX = 0.0;
    public double shiftY = 0.0;
    
    public boolean highlight = true;
    /**
     * Plain 24-bit RGB with no alpha byte; set and evalMeta both mask their input to the low 24
     * bits.
     */
    public int highlightRgb = 0xFF0000;
    public double highlightWidth = 1.0;
    
    public RenderSettings() {}
    
    /**
     * Copies all sixteen fields one by one; a new field has to be added here as well as in
     * copyWithMcmToPixel and debugPrint.
     */
    public void getFrom(RenderSettings other) {
        maxWidth = other.maxWidth;
        maxHeight = other.maxHeight;
        lineWidth = other.lineWidth;
        shadeWeight = other.shadeWeight;
        zoom = other.zoom;
        centerX = other.centerX;
        centerY = other.centerY;
        centerZ = other.centerZ;
        rotX = other.rotX;
        rotY = other.rotY;
        rotZ = other.rotZ;
        shiftX = other.shiftX;
        shiftY = other.shiftY;
        highlight = other.highlight;
        highlightRgb = other.highlightRgb;
        highlightWidth = other.highlightWidth;
    }
    
    /**
     * Apply the absolute rotation of the step info, if it has one.
     * @param stepInfo step info, may be null
     */
    public void getFrom(LDrawLineStep stepInfo) {
        // Null steps and steps of any other type leave the current rotation untouched.
        if (stepInfo == null || stepInfo.type != LDrawLineStep.StepType.ROT_ABS) return; 
            
        LDrawPoint rot = stepInfo.rotation;
        rotX = rot.x;
        rotY = rot.y;
        rotZ = rot.z;
    }
        
    /**
     * Modify settings from values, data checked.
     * @param key
     * @param value
     * @throws NumberFormatException for bad data
     */
    public void set(String key, Object value) throws NumberFormatException {
        // The value must have the boxed type evalMeta returns for the same key; any other type
        // makes the cast throw ClassCastException, and a null value fails on unboxing.
        switch (key) {
            case "maxWidth":
                maxWidth = (Integer) value;
                break;
                
            case "maxHeight":
                maxHeight = (Integer) value;
                break;
                
            case "lineWidth":
                lineWidth = (Double) value;
                break;
                
            case "shadeWeight":
                shadeWeight = (Double) value;
                break;
                
            case "zoom":
                zoom = (Double) value;
                break;
                
            case "centerX":
                centerX = (Double) value;
                break;
                
            case "centerY":
                centerY = (Double) value;
                break;
                
            case "centerZ":
                centerZ = (Double) value;
                break;
                
            case "rotX":
                rotX = (Double) value;
                break;
                
            case "rotY":
                rotY = (Double) value;
                break;
                
            case "rotZ":
                rotZ = (Double) value;
                break;
                
            case "shiftX":
                shiftX = (Double) value;
                break;
                
            case "shiftY":
                shiftY = (Double) value;
                break;
                
            case "highlight":
                highlight = (Boolean) value;
                break;
                
            case "highlightRgb":
                // The cast and unboxing happen before the mask, which drops the top byte, so
                // 0xFF00FF00 is stored as 0x00FF00.
                highlightRgb = (Integer) value & 0xFFFFFF;
                break;
                
            case "highlightWidth":
                highlightWidth = (Double) value;
                break;
                
            // Accepted without changing any field, so these keys are not reported as unknown.
            case "aspart":
            case "inline":
                //ignore
                break;
                
            default:
                // Unknown keys raise the same exception type as unparsable numbers, so one catch
                // covers both.
                throw new NumberFormatException("key " + key + " is unknown for render setting");
        }
    }
    
    /**
     * Eval meta input value, get correct type.
     * @param key key of meta
     * @param text for evaluation to return object of correct type
     * @return object in wanted type
     * @throws NumberFormatException error in evaluation of the input
     */
    public static Object evalMeta(String key, String text) throws NumberFormatException {
        // Parses the text by key into the boxed type set expects: Integer for the size limits and
        // highlightRgb, Boolean for highlight, aspart and inline, and Double for the other numeric
        // keys; parse failures propagate as NumberFormatException.
        switch (key) {
            case "maxWidth":
                return Integer.parseInt(text);
                
            case "maxHeight":
                return Integer.parseInt(text);
                
            case "lineWidth":
                return Double.parseDouble(text);
                
            case "shadeWeight":
                return Double.parseDouble(text);
                
            case "zoom":
                return Double.parseDouble(text);
                
            case "centerX":
                return Double.parseDouble(text);
                
            case "centerY":
                return Double.parseDouble(text);
                
            case "centerZ":
                return Double.parseDouble(text);
                
            case "rotX":
                return Double.parseDouble(text);
                
            case "rotY":
                return Double.parseDouble(text);
                
            case "rotZ":
                return Double.parseDouble(text);
                
            case "shiftX":
                return Double.parseDouble(text);
                
            case "shiftY":
                return Double.parseDouble(text);
                
            case "highlight":
                // Any nonzero integer counts as true, for example "2" or "-1"; non-integer text
                // such as "true" throws.
                return Integer.parseInt(text) != 0; //0 is false, else true
                
            case "highlightRgb":
                // The cast binds before the mask: "ff00ff00" parses to 4278255360, narrows to a
                // negative int and masks to 0x00FF00.
                return (int) Long.parseLong(text, 16) & 0xFFFFFF; //parse to long by parseLong as parseInt fails for ff000000 to ffffffff
                
            case "highlightWidth":
                return Double.parseDouble(text);
                
            case "aspart":
            case "inline":
                return true; // fake value as only the flag is needed.
                
            default:
                throw new NumberFormatException("key " + key + " is unknown for render setting");
        }
    }
    
    /**
     * Create a copy with direct scaling of the fields measured in pixel.
     * @param dpi current dpi
     * @return scaled copy
     */
    public RenderSettings copyWithMcmToPixel(int dpi) {
        // Builds a fresh instance and leaves this one unchanged; only the size, width, zoom and
        // shift fields are rescaled, the rest are copied as they are.
        RenderSettings copy = new RenderSettings();
        // Integer math multiplies first, then truncates: 640 at 300 dpi gives 192000 / 2540 = 75.
        copy.maxWidth = maxWidth * dpi / 2540; //factor is pixel/inch * inch/mcm
        copy.maxHeight = maxHeight * dpi / 2540;
        // Widths and zoom use dpi/150, so 1.0 stays 1.0 at 150 dpi and becomes 2.0 at 300 dpi.
        copy.lineWidth = lineWidth * dpi / 150.0;
        copy.shadeWeight = shadeWeight;
        copy.zoom = zoom * dpi / 150.0;
        copy.centerX = centerX;
        copy.centerY = centerY;
        copy.centerZ = centerZ;
        copy.rotX = rotX;
        copy.rotY = rotY;
        copy.rotZ = rotZ;
        // Shifts keep their fractions: 100 at 300 dpi gives 30000 / 2540.0, about 11.81.
        copy.shiftX = shiftX * dpi / 2540.0;
        copy.shiftY = shiftY * dpi / 2540.0;
        copy.highlight = highlight;
        copy.highlightRgb = highlightRgb;
        copy.highlightWidth = highlightWidth * dpi / 150.0;
        return copy;
    }
    
    public void debugPrint() {
        System.out.println("- RenderSettings -");
        System.out.println("-- maxWidth: " + maxWidth);
        System.out.println("-- maxHeight: " + maxHeight);
        System.out.println("-- lineWidth: " + lineWidth);
        System.out.println("-- shadeWeight: " + shadeWeight);
        System.out.println("-- zoom: " + zoom);
        System.out.println("-- centerX: " + centerX);
        System.out.println("-- centerY: " + centerY);
        System.out.println("-- centerZ: " + centerZ);
        System.out.println("-- rotX: " + rotX);
        System.out.println("-- rotY: " + rotY);
        System.out.println("-- rotZ: " + rotZ);
        System.out.println("-- shiftX: " + shiftX);
        System.out.println("-- shiftY: " + shiftY);
        System.out.println("-- highlight: " + highlight);
        // %06X pads the color to six uppercase hex digits, so 0xFF prints as 0x0000FF.
        System.out.printf("-- highlightRgb: 0x%06X\n", highlightRgb);
        System.out.println("-- highlightWidth: " + highlightWidth);
    }
}
