/*
 * Checks that About, menu entry 4, shows text id 1 and scrolls up by itself: three seconds later
 * scrollY is below -5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTest {
    @Test
    public void theCreditsScrollByThemselves() throws Exception {
        Phone.toTitle();
        Phone.choose(4);
        ScrollScreen about = Phone.await(ScrollScreen.class, 3);
        assertEquals(TextManager.getText(1), Phone.get(about, "src_text"));
        Thread.sleep(3000);
        assertTrue((Integer) Phone.get(about, "scrollY") < -5);
    }
}
