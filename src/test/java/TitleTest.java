/*
 * From the title, a single touch must open a menu whose first item is Play.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleTest {
    @Test
    public void aTouchGoesOnToTheMainMenu() throws Exception {
        Phone.toTitle();
        Phone.touch(88, 110);
        ChoiceScreen menu = Phone.await(ChoiceScreen.class, 3);
        assertEquals("Play", ((String[]) Phone.get(menu, "items"))[0]);
    }
}
