/*
 * Runs PlayScreen instances straight over the waiting game through Phone.run and checks the
 * outcome codes: 3 for a press in the countdown, 2 for quitting by key or by touch, 0 or 1 for who
 * reaches the line first, and the stage pick's bounds.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

// The race's rules, run on the phone while the game waits at its sound question.
public class PlayScreenRulesTest {
    @BeforeClass
    public static void startThePhone() throws Exception {
        Phone.start();
        Phone.await(ChoiceScreen.class, 3);
    }

    private static PlayScreen play(PlayScreen race, int... keys) throws Exception {
        Thread thread = Phone.run(race);
        Phone.press(keys);
        thread.join(20000);
        return race;
    }

    // after the countdown, six presses a second
    private static PlayScreen race(int level, int stage) throws Exception {
        PlayScreen race = new PlayScreen(level, 0, 1, stage);
        Thread thread = Phone.run(race);
        // 3.2 s covers the countdown of 40 frames of 75 ms, 3 s.
        Thread.sleep(3200);
        while (thread.isAlive()) {
            MainCanvas.getInstance().keyPressed(Phone.FIRE);
            Thread.sleep(166);
        }
        return race;
    }

    @Test
    public void aPressBeforeTheCountdownEndsIsAFalseStart() throws Exception {
        assertEquals(3, play(new PlayScreen(0, 3, 2, 0), '5').outcome);
    }

    @Test
    public void theLeftSoftKeyOrTheBarsLeftThirdQuits() throws Exception {
        assertEquals(2, play(new PlayScreen(0, 0, 1, 0), Phone.LEFT_SOFT).outcome);
        PlayScreen pick = new PlayScreen(0, 0, 0, 0);
        Thread thread = Phone.run(pick);
        Phone.touch(10, MainCanvas.height - 5);
        thread.join(5000);
        assertEquals(2, pick.outcome);
    }

    @Test
    public void theFirstAtTheLineWins() throws Exception {
        // Worked: six presses a second take 25 presses, about 4.2 s, against the rival's 77
        // frames, about 5.8 s, at level 0 stage 0, but only 38 frames, about 2.8 s, at level 4
        // stage 6.
        assertEquals(0, race(0, 0).outcome);
        assertEquals(1, race(4, 6).outcome);
    }

    @Test
    public void theStagePickStaysWithinItsBounds() throws Exception {
        // LEFT and '4' stay at 0, two RIGHTs reach 2, seven '6's stop at 6, and the last '4'
        // leaves 5.
        PlayScreen pick = play(new PlayScreen(0, 0, 0, 0), Phone.LEFT, '4', Phone.RIGHT, Phone.RIGHT, '6', '6', '6', '6', '6', '6', '6', '4', Phone.FIRE);
        assertEquals(0, pick.outcome);
        assertEquals(5, pick.stage);
    }
}
