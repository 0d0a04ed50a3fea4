/*
 * Holds the selected drawing tool and separate colour and thickness values for pen, highlighter
 * and eraser. The generic colour and thickness getters and setters pick which of those fields to
 * use from the selected type.
 */
package biz.welvatra.easyboard.Attributes;

public class ToolAttributes {
    public enum ToolType {
        PEN_TYPE,
        HL_TYPE,
        ERASER_TYPE,
        ERASER_STROKE_TYPE,
        NONE_TYPE,
    };

    private ToolType type = ToolType.PEN_TYPE;
    private int penThickness = 0;
    private int eraserThickness = 1;
    private int hlThickness = 1;
    private int hlColor = 0;
    private int penColor = 0;
    
    public int getPenColor() {
        return this.penColor;
    }

    public int getHlColor() {
        return this.hlColor;
    }

    public int getPenThickness() {
        return this.penThickness;
    }

    public int getHlThickness() {
        return this.hlThickness;
    }

    public int getEraserThickness() {
        return this.eraserThickness;
    }

    /**
     * Eraser and none types have no colour of their own and read 0.
     */
    public int getColor() {
        return type == ToolType.PEN_TYPE ? penColor :
                type == ToolType.HL_TYPE ? hlColor : 0;
    }

    /**
     * Any type other than PEN_TYPE writes hlColor, including both eraser types and NONE_TYPE.
     */
    public void setColor(int color) {
        if (type == ToolType.PEN_TYPE)
            penColor = color;
        else
            hlColor = color;
    }

    public int getThickness() {
        return type == ToolType.PEN_TYPE ? penThickness :
                type == ToolType.HL_TYPE ? hlThickness : eraserThickness;
    }

    /**
     * Every type that is neither pen nor highlighter shares eraserThickness, NONE_TYPE included.
     */
    public void setThickness(int thickness) {
        if (type == ToolType.PEN_TYPE)
            penThickness = thickness;
        else if (type == ToolType.HL_TYPE)
            hlThickness = thickness;
        else
            eraserThickness = thickness;
    }
    
    public ToolType getType() {
        return type;
    }

    public void setType(ToolType newType) {
        type = newType;
    }
}
