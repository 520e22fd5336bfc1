/*
 * Checks the main menu: UP on the first of six entries wraps to 5 and DOWN goes back to 0, '8' and
 * '2' move like DOWN and UP, and FIRE, '5' and the right soft key each confirm Help, text 12; a
 * touch selects an entry and a second touch confirms it.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void movesWrapsAndSelects() throws Exception {
        Phone.toTitle();
        Phone.press('7');
        ChoiceScreen menu = Phone.await(ChoiceScreen.class, 3);
        Phone.press(Phone.UP);
        assertEquals(5, menu.selected);
        Phone.press(Phone.DOWN);
        assertEquals(0, menu.selected);
        // From 0: '8' to 1, '8' to 2, '2' back to 1.
        Phone.press('8', '8', '2');
        assertEquals(1, menu.selected);
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(TextManager.getText(12), Phone.get(Phone.await(ScrollScreen.class, 3), "src_text"));

        for (int select : new int[] {'5', Phone.RIGHT_SOFT}) {
            Phone.press(Phone.RIGHT_SOFT);
            Phone.awaitTitle();
            Phone.press('7');
            Phone.await(ChoiceScreen.class, 3);
            Phone.press(Phone.DOWN, Phone.DOWN, select);
            assertEquals(TextManager.getText(12), Phone.get(Phone.await(ScrollScreen.class, 3), "src_text"));
        }

        // a touch on an entry selects it, a second one on it confirms it
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitTitle();
        Phone.press('7');
        menu = Phone.await(ChoiceScreen.class, 3);
        int lineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight();
        // Worked: the test places the rows from three lines above the middle, so row 4, About, is
        // centred 4.5 lines lower, at halfHeight + 1.5 lines.
        int aboutY = MainCanvas.halfHeight - lineHeight * 3 + lineHeight * 4 + lineHeight / 2;
        Phone.touch(88, aboutY);
        assertEquals(4, menu.selected);
        Phone.touch(88, aboutY);
        assertEquals(TextManager.getText(1), Phone.get(Phone.await(ScrollScreen.class, 3), "src_text"));
    }
}
