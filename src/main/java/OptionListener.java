import javax.microedition.lcdui.Canvas;

/**
 * Receives the soft-key actions of a canvas, MessageCanvas.LEFT_ACTION or RIGHT_ACTION.
 */
public interface OptionListener {
    void optionCanvasAction(Canvas canvas, int action);
}
