/*
 * Checks Help, text 12 with its scroll bar: holding DOWN for 600 ms scrolls more than 20 px and
 * scrolling stops with the release, and a 10 px downward drag moves scrollY up by exactly 10.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {
    @Test
    public void scrollsWhileAKeyIsHeldAndByDragging() throws Exception {
        Phone.toTitle();
        Phone.choose(2);
        ScrollScreen help = Phone.await(ScrollScreen.class, 3);
        assertEquals(TextManager.getText(12), Phone.get(help, "src_text"));
        assertEquals(true, Phone.get(help, "showBar"));

        MainCanvas.getInstance().keyPressed(Phone.DOWN);
        Thread.sleep(600);
        MainCanvas.getInstance().keyReleased(Phone.DOWN);
        int scrolled = (Integer) Phone.get(help, "scrollY");
        assertTrue(scrolled < -20);
        Thread.sleep(300);
        // Unchanged after 300 ms more, so the release stopped the scroll.
        assertEquals(scrolled, Phone.get(help, "scrollY"));

        MainCanvas.getInstance().pointerPressed(88, 100);
        MainCanvas.getInstance().pointerDragged(88, 110);
        MainCanvas.getInstance().pointerReleased(88, 110);
        Thread.sleep(200);
        assertEquals(scrolled + 10, Phone.get(help, "scrollY"));

        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitTitle();
    }
}
