/*
 * Plays Challenge from the title: the first visit shows text 42 and the left soft key backs out;
 * the second leads through the lists and text 38 to the stage pick, where RIGHT picks stage 1 for
 * the races. A false start follows, then five won races at levels 0 to 4, ending on text 46 and
 * the title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChallengeTest {
    @Test
    public void theNoticeTheStagePickAndFiveLevelsWithATryLost() throws Exception {
        Phone.toTitle();
        Phone.choose(1);
        assertEquals(TextManager.getText(42), Phone.get(Phone.await(ScrollScreen.class, 3), "src_text"));
        Phone.press(Phone.LEFT_SOFT);

        Phone.choose(1);
        Phone.await(ScrollScreen.class, 3);
        Phone.press(Phone.FIRE);
        Phone.await(ListScreen.class, 3);
        Phone.press(Phone.FIRE);
        assertEquals(TextManager.getText(38), Phone.get(Phone.await(ScrollScreen.class, 3), "src_text"));
        Phone.press(Phone.FIRE);
        Phone.await(PlayScreen.class, 3);
        Phone.press(Phone.RIGHT, Phone.FIRE);
        Phone.await(ChoiceScreen.class, 3);
        Phone.press(Phone.FIRE);

        // a false start costs a try and the race is run again
        PlayScreen race = Phone.await(PlayScreen.class, 3);
        assertEquals(1, Phone.get(race, "stage"));
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.get(Phone.await(PlayScreen.class, 3), "tries"));
        for (int level = 0; level < 5; level++) {
            race = PlayTest.win();
            assertEquals(level, Phone.get(race, "level"));
            assertEquals(0, race.outcome);
            // Every win but the fifth is followed by a choice screen confirmed with FIRE.
            if (level < 4) {
                Phone.await(ChoiceScreen.class, 3);
                Phone.press(Phone.FIRE);
            }
        }
        assertEquals(TextManager.getText(46), Phone.get(Phone.await(ScrollScreen.class, 3), "src_text"));
        Phone.press(Phone.FIRE);
        Phone.awaitTitle();
    }
}
