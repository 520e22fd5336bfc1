/*
 * Hides the cr.lmb resource to check that startup ends in GameScreen state 6 with the loading
 * error as errorText, and that the MIDlet ends after one but within 3.5 seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ErrorScreenTest {
    @Test
    public void aMissingResourceShowsTheErrorForTwoSecondsThenEnds() throws Exception {
        File logos = new File(FrameTimer.class.getResource("/cr.lmb").toURI());
        File hidden = new File(logos.getPath() + ".hidden");
        assertTrue(logos.renameTo(hidden));
        try {
            Phone.start();
            Thread.sleep(1000);
            GameScreen game = (GameScreen) Phone.top();
            assertEquals(6, Phone.get(game, "state"));
            assertEquals("java.lang.Exception: Error loading: cr.lmb", Phone.get(game, "errorText"));
            assertFalse(Phone.ended());
            Thread.sleep(2500);
            assertTrue(Phone.ended());
        } finally {
            // The finally puts the resource back even when an assertion fails, so later tests find
            // it.
            hidden.renameTo(logos);
        }
    }
}
