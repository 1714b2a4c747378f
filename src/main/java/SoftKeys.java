/*
 * Keeps the two soft-key labels as shared static strings that MessageCanvas draws, chosen by index
 * from labelTable through setLabels. isLeftKey and isRightKey sort key codes into left and right
 * soft keys. Each reports false whenever its label is the empty string that setLabels stores for
 * NO_LABEL. The canvas draws nothing; its constructor only settles full-screen mode.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SoftKeys extends Canvas {
    public static int SLOT_FIRST = 0;
    public static int SLOT_SECOND = 1;
    public static int SLOT_THIRD = 2;
    public static int SLOT_FOURTH = 4;
    public static int NO_LABEL = 99;
    /**
     * Starts null, which keeps MessageCanvas from drawing the soft-key bar until setLabels runs.
     */
    public static String leftLabel;
    public static String rightLabel = "";
    private static String[] labelTable = new String[]{"Выход", "Ок", "Назад", "Играть", "Усл.", "Сохранить", "Меню", "Отправить", "Редактировать", "Удалить", "Купить", "Еще раз", "Жми"};

    public SoftKeys() {
        this.setFullScreenMode(false);
        this.serviceRepaints();
        this.setFullScreenMode(true);
        this.serviceRepaints();
    }

    /**
     * Passing NO_LABEL clears a label; any other index must lie within labelTable or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static void setLabels(int leftIndex, int rightIndex) {
        if (leftIndex != NO_LABEL) {
            // Labels come straight from labelTable; for example, setLabels(2, NO_LABEL) sets the
            // left label to entry 2 and clears the right one.
            leftLabel = labelTable[leftIndex];
        } else {
            leftLabel = "";
        }

        if (rightIndex != NO_LABEL) {
            rightLabel = labelTable[rightIndex];
        } else {
            rightLabel = "";
        }

    }

    public static boolean isLeftKey(int keyCode) {
        // The "" stored by setLabels is the same interned literal, so this reference test detects
        // a label cleared with NO_LABEL.
        if (leftLabel == "") {
            return false;
        } else {
            switch (keyCode) {
                case -202:
                    return true;
                case -21:
                    return true;
                case -6:
                    return true;
                case 21:
                    return true;
                // KEY_STAR here and KEY_POUND in isRightKey are accepted alongside the numeric
                // codes, so '*' and '#' also act as the left and right soft keys.
                case KEY_STAR:
                    return true;
                default:
                    return false;
            }
        }
    }

    public static boolean isRightKey(int keyCode) {
        if (rightLabel == "") {
            return false;
        } else {
            switch (keyCode) {
                case -203:
                    return true;
                case -22:
                    return true;
                case -16:
                    return true;
                case -8:
                    return true;
                case -7:
                    return true;
                case 22:
                    return true;
                case KEY_POUND:
                    return true;
                default:
                    return false;
            }
        }
    }

    protected final void paint(Graphics g) {
    }
}
