/*
 * Drives the phone from the startup sound dialog to the title, checks that the music player held
 * in a private FrameTimer field is playing, then changes the sound choice and checks that the same
 * player is closed and the field cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.sound.midi.Sequencer;

import org.junit.Test;

public class SoundTest {
    @Test
    public void soundOnLoopsTheMusicAndSoundOffStopsIt() throws Exception {
        Phone.start();
        Phone.await(ChoiceScreen.class, 3);
        // Fire confirms the preselected first item.
        Phone.press(Phone.FIRE);
        Phone.awaitTitle();
        Player music = (Player) Phone.get(FrameTimer.class, "music");
        // Gives the music time to start before its state is checked.
        Thread.sleep(2500);
        assertEquals(Player.STARTED, music.getState());
        assertTrue(((Sequencer) Phone.get(music, "sequencer")).isRunning());

        Phone.choose(3);
        Phone.await(ChoiceScreen.class, 3);
        // Moves the selection down one item, then confirms it.
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.awaitTitle();
        assertEquals(Player.CLOSED, music.getState());
        assertNull(Phone.get(FrameTimer.class, "music"));
    }
}
