/*
 * Plays Play mode from the title: the level list stops at indexes 0 and 4, level 1 and the Beach
 * course give a race won by steady presses, and Race again gives a race with no presses that the
 * rival wins, after which DOWN, FIRE returns to the title. ChallengeTest uses win as well.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayTest {
    // presses fire ten times a second until the race is over
    static PlayScreen win() throws Exception {
        PlayScreen race = Phone.await(PlayScreen.class, 3);
        // Waits out the three-second countdown first, since a press inside it is a false start.
        Thread.sleep(3200);
        // Ten presses a second cover the 25 steps in about 2.5 s.
        while (Phone.state(race) == 3) {
            MainCanvas.getInstance().keyPressed(Phone.FIRE);
            Thread.sleep(100);
        }
        return race;
    }

    @Test
    public void aLevelACourseARaceWonAndARaceLost() throws Exception {
        Phone.toTitle();
        Phone.choose(0);
        ListScreen levels = Phone.await(ListScreen.class, 3);
        Phone.press(Phone.LEFT);
        assertEquals(0, levels.currentIndex);
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(4, levels.currentIndex);
        Phone.press(Phone.LEFT_SOFT);

        Phone.choose(0);
        Phone.await(ListScreen.class, 3);
        Phone.press(Phone.RIGHT, Phone.FIRE);
        ListScreen courses = Phone.await(ListScreen.class, 3);
        assertArrayEquals(new String[] {"Meadow", "Beach", "Mountain"}, (String[]) Phone.get(courses, "list"));
        Phone.press(Phone.RIGHT, Phone.FIRE);
        PlayScreen race = win();
        assertEquals(1, Phone.get(race, "level"));
        assertEquals(1, GameScreen.selectedStage);
        assertEquals(0, race.outcome);

        ChoiceScreen again = Phone.await(ChoiceScreen.class, 3);
        assertEquals("Race again", ((String[]) Phone.get(again, "items"))[0]);
        Phone.press(Phone.FIRE);
        race = Phone.await(PlayScreen.class, 3);
        // No keys are sent, so the rival reaches the line and the choice comes back.
        Phone.await(ChoiceScreen.class, 3);
        assertEquals(1, race.outcome);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.awaitTitle();
    }
}
