/*
 * Drives the game's top level: it shows the loading sequence and the sound prompt once, then loops
 * title, main menu and the chosen mode until exit is confirmed. Each step runs another Screen
 * through execute, which blocks until that screen ends. The state field selects what paint draws,
 * so each phase sets it before updating the frame or starting a fade. Any exception ends the loop
 * and keeps its text on screen for about two seconds, and music is stopped on both paths. Static
 * members expose background drawing, a HUD frame, asset-name mapping and the chosen course.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Screen {
    /**
     * Paint phase: 0, 1 and 9 draw the loading frame on white, 2 and 8 the title on black, and 6
     * the error; 3, 4, 5 and 7 draw nothing here. Value 5 also ends the main loop.
     */
    private int state;
    private SpriteSheet loadingSheet;
    private SpriteSheet titleSheet;
    private static SpriteSheet backgroundSheet;
    private int frameIndex;
    private String errorText;
    /**
     * Set by any key or touch; only waitForTitle resets it and waits on it.
     */
    private boolean skipRequested;
    /**
     * Course index from the latest course list, kept static.
     */
    public static int selectedStage;

    public final void run() throws Exception {
        try {
            loadAssets();
            askSound();
            do {
                waitForTitle();
                // Selections 0 to 5 lead to races, challenge, help, sound, about and exit; any
                // other value just shows the title again.
                ChoiceScreen dialog = new ChoiceScreen(5, 6, 0, true, "fb", -1, -1, 68);
                dialog.execute();
                busy = false;
                state = 4;
                switch (dialog.selected) {
                    case 0 -> playRaces();
                    case 1 -> playChallenge();
                    case 2 -> showHelp();
                    case 3 -> askSound();
                    case 4 -> showAbout();
                    case 5 -> confirmExit();
                    default -> {
                    }
                }
            } while (state != 5);
        } catch (Exception e) {
            // State 6 makes paint fill the screen and draw toString, which gives the exception's
            // class name and message; it is redrawn for 20 rounds of 100 ms.
            state = 6;
            errorText = e.toString();
            frameIndex = 0;
            busy = true;
            e.printStackTrace();
            do {
                updateFrame();
                FrameTimer.sleep(100L);
            } while (++frameIndex < 20);
        }
        FrameTimer.stopMusic();
    }

    private void askSound() throws Exception {
        state = 4;
        ChoiceScreen dialog = new ChoiceScreen(2, 2, 0, true, "fs", 75, -1, 68);
        dialog.execute();
        // Choice 0 turns sound and music on and starts the looping menu tune; any other choice
        // stops music before clearing both flags.
        if (dialog.selected == 0) {
            FrameTimer.setSoundEnabled(true);
            FrameTimer.setMusicEnabled(true);
            FrameTimer.playMusic("m0.mid", true);
            return;
        }
        FrameTimer.stopMusic();
        FrameTimer.setSoundEnabled(false);
        FrameTimer.setMusicEnabled(false);
    }

    private void loadAssets() throws Exception {
        collectGarbage();
        TextManager.setStrings(TextManager.loadStrings("tx.stg"));
        loadingSheet = new SpriteSheet("cr.lmb");
        busy = true;
        // The white fade matches the white background painted in the loading states.
        FadeScreen fade = new FadeScreen(0xFFFFFF);
        frameIndex = 0;
        // One round per loading-sheet frame: fade in, show the frame, load a share of the assets,
        // hold, then fade out.
        while (frameIndex < loadingSheet.frameCount) {
            state = 9;
            fade.fadeIn();
            state = 1;
            updateFrame();
            // The clock restarts before loading, so the hold below includes load time: a 500 ms
            // load is followed by about 1500 ms of waiting.
            FrameTimer.resetClock();
            switch (frameIndex) {
                case 0 -> {
                    collectGarbage();
                    titleSheet = new SpriteSheet("ts.lmb");
                    backgroundSheet = new SpriteSheet("bg.si");
                }
                case 1 -> TextManager.loadFont("fs");
                case 2 -> {
                    TextManager.loadFont("fb");
                    TextManager.loadFont("fn");
                }
            }
            // The last fade-out goes to black, matching the black fade-in of the title that
            // follows.
            if (frameIndex == loadingSheet.frameCount - 1) {
                fade = new FadeScreen(0);
            }

            do {
                updateFrame();
                FrameTimer.sleep(50L);
            } while (FrameTimer.elapsedMillis() < 2000L);
            state = 7;
            fade.fadeOut();
            frameIndex++;
        }
        // Drops the loading sheet before collecting so its frames can be reclaimed.
        loadingSheet = null;
        collectGarbage();
    }

    private void waitForTitle() throws Exception {
        // Races and the challenge's stage pick set titleSheet to null, so it is reloaded here on
        // return.
        if (titleSheet == null) {
            collectGarbage();
            titleSheet = new SpriteSheet("ts.lmb");
        }
        busy = true;
        // State 8 paints the title during the fade-in, so the fade reveals it.
        state = 8;
        new FadeScreen(0).fadeIn();
        state = 2;
        // Cleared here so presses made before this point do not skip the title.
        skipRequested = false;
        do {
            updateFrame();
            FrameTimer.sleep(50L);
        } while (!skipRequested);
        state = 7;
        new FadeScreen(0).fadeOut();
        state = 3;
    }

    private void playRaces() throws Exception {
        ListScreen menu = new ListScreen("mm.lmb", 32, 74, 67, 65);
        menu.execute();
        if (menu.quitRequested) {
            return;
        }
        int sel = menu.currentIndex;
        // Only entries 0 to 4 start a race; any other index returns to the title.
        if (sel < 0 || sel > 4) {
            return;
        }
        ListScreen courses = new ListScreen("cm.lmb", 77, 72, 67, 65);
        courses.execute();
        if (courses.quitRequested) {
            return;
        }
        selectedStage = courses.currentIndex;
        // Frees the title sheet for the race; waitForTitle reloads it.
        titleSheet = null;
        boolean done = false;
        do {
            collectGarbage();
            // Each round gets a random last argument from 0 to 6.
            PlayScreen result = new PlayScreen(sel, 0, 1, FrameTimer.randomInt(0, 6));
            result.execute();
            int code = result.outcome;
            // Outcome 2 quits; 0 or 1 asks whether to race again, with choice 1 ending; any other
            // outcome repeats the race at once.
            if (code == 2) {
                done = true;
            } else if (code == 0 || code == 1) {
                ChoiceScreen dialog = new ChoiceScreen(39, 2, 0, true, "fb", -1, -1, 68);
                dialog.execute();
                if (dialog.selected == 1) {
                    done = true;
                }
            }
        } while (!done);
        // Restarts the looping menu tune once the player leaves.
        FrameTimer.playMusic("m0.mid", true);
    }

    private void playChallenge() throws Exception {
        if (showChallengeNotice() == -1) {
            return;
        }
        ListScreen courses = new ListScreen("cm.lmb", 77, 72, 67, 65);
        courses.execute();
        if (courses.quitRequested) {
            return;
        }
        selectedStage = courses.currentIndex;
        int stage = pickStage();
        if (stage == -1) {
            FrameTimer.playMusic("m0.mid", true);
            return;
        }
        boolean done = false;
        // level starts at 0 and tries at 3; both are passed to each PlayScreen along with the
        // constant 2 and the picked stage.
        int level = 0;
        int tries = 3;
        do {
            collectGarbage();
            PlayScreen result = new PlayScreen(level, tries, 2, stage);
            result.execute();
            switch (result.outcome) {
                // Outcome 0 below level 4 lets the player go on to the next level. At level 4 the
                // path depends on tries: with all 3 left, text 47 shows and level 5 is played;
                // otherwise text 46 shows and the run ends. Winning level 5 ends the run.
                case 0 -> {
                    if (level < 4) {
                        ChoiceScreen dialog = new ChoiceScreen(43, 2, 0, true, "fb", -1, -1, 68);
                        dialog.execute();
                        if (dialog.selected == 0) {
                            level++;
                        } else {
                            done = true;
                        }
                    } else if (level == 4) {
                        String text;
                        if (tries == 3) {
                            text = TextManager.getText(47);
                            level++;
                        } else {
                            text = TextManager.getText(46);
                            done = true;
                        }
                        new ScrollScreen(45, text, false, -1, 65).execute();
                    } else {
                        done = true;
                    }
                }
                // Outcome 1 asks whether to retry the same level at the cost of a try; with none
                // left the run ends.
                case 1 -> {
                    if (tries > 0) {
                        ChoiceScreen dialog = new ChoiceScreen(48, 2, 0, true, "fb", -1, -1, 68);
                        dialog.execute();
                        if (dialog.selected == 0) {
                            tries--;
                        } else {
                            done = true;
                        }
                    } else {
                        done = true;
                    }
                }
                case 2 -> done = true;
                // Outcome 3 spends a try and replays the level without asking; with none left,
                // text 50 shows and the run ends. Any outcome not listed repeats the level.
                case 3 -> {
                    if (tries > 0) {
                        tries--;
                    } else {
                        new ScrollScreen(-1, TextManager.getText(50), false, -1, 65).execute();
                        done = true;
                    }
                }
            }
        } while (!done);
        FrameTimer.playMusic("m0.mid", true);
    }

    private static void showHelp() throws Exception {
        new ScrollScreen(30, TextManager.getText(12), false, -1, 66).execute();
    }

    private static void showAbout() throws Exception {
        new ScrollScreen(11, TextManager.getText(1), true, -1, 68).execute();
    }

    private void confirmExit() throws Exception {
        ChoiceScreen dialog = new ChoiceScreen(51, 4, 2, true, "fs", 76, -1, 68);
        dialog.execute();
        // Only choice 2 sets state 5, which ends the loop in run.
        if (dialog.selected == 2) {
            state = 5;
        }
    }

    /**
     * Returns -1 when the player quits the notice, else 0.
     */
    private static int showChallengeNotice() throws Exception {
        ScrollScreen notice = new ScrollScreen(41, TextManager.getText(42), false, 67, 65);
        notice.execute();
        if (notice.quitRequested) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns -1 if the player quits the notice, leaves the PlayScreen with outcome 2, or picks
     * choice 1 in the confirm dialog; otherwise returns the stage the PlayScreen reports.
     */
    private int pickStage() throws Exception {
        ScrollScreen notice = new ScrollScreen(37, TextManager.getText(38), false, 67, 65);
        notice.execute();
        if (notice.quitRequested) {
            return -1;
        }
        titleSheet = null;
        collectGarbage();
        PlayScreen result = new PlayScreen(0, 0, 0, 0);
        result.execute();
        if (result.outcome == 2) {
            return -1;
        }
        ChoiceScreen dialog = new ChoiceScreen(43, 2, 0, true, "fb", -1, -1, 68);
        dialog.execute();
        if (dialog.selected == 1) {
            return -1;
        }
        return result.stage;
    }

    private static void collectGarbage() {
        // Pauses 250 ms after requesting collection; asset loads and each new PlayScreen are
        // preceded by this call.
        System.gc();
        FrameTimer.sleep(250L);
    }

    // Maps an asset name to a loadable one: .ibs becomes .lmb, unknown extensions get .si
    public static String resolveAssetName(String name) {
        // The checks ignore case: "car.IBS" becomes "car.lmb", "logo" becomes "logo.si" and
        // "x.png" becomes "x.png.si".
        if (name.toLowerCase().endsWith(".lmb") || name.toLowerCase().endsWith(".si")) {
            return name;
        }
        if (name.toLowerCase().endsWith(".ibs")) {
            return name.substring(0, name.length() - 4) + ".lmb";
        }
        return name + ".si";
    }

    @Override
    public final void paint(Graphics graphics) {
        switch (state) {
            case 0:
            case 1:
            case 9:
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
                if (loadingSheet != null) {
                    // Loading frame number frameIndex is drawn centred.
                    loadingSheet.draw(graphics, frameIndex, MainCanvas.halfWidth, MainCanvas.halfHeight, Graphics.HCENTER | Graphics.VCENTER, 0);
                }
                break;
            case 2:
            case 8:
                graphics.setColor(0);
                graphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
                if (titleSheet != null) {
                    titleSheet.draw(graphics, 0, MainCanvas.halfWidth, MainCanvas.halfHeight, Graphics.HCENTER | Graphics.VCENTER, 0);
                    // Frame 0 is centred and frame 1 is pinned to the bottom-right corner.
                    titleSheet.draw(graphics, 1, MainCanvas.width, MainCanvas.height, Graphics.RIGHT | Graphics.BOTTOM, 0);
                }
                break;
            case 6:
                // 255 is pure blue in RGB.
                graphics.setColor(255);
                graphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
                if (errorText != null) {
                    graphics.setColor(0xFFFFFF);
                    // The text is right-aligned, so its right edge sits on the screen's right
                    // edge.
                    graphics.drawString(errorText, MainCanvas.width, MainCanvas.halfHeight, Graphics.RIGHT | Graphics.TOP);
                }
        }
    }

    /**
     * Black fill, then the background sheet centred; before loadAssets has loaded it, the screen
     * is just black.
     */
    public static void drawBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
        if (backgroundSheet != null) {
            backgroundSheet.draw(graphics, 0, MainCanvas.halfWidth, MainCanvas.halfHeight, Graphics.HCENTER | Graphics.VCENTER, 0);
        }
    }

    public static void drawHud(Graphics graphics, int topLeft, int bottomLeft, int bottomRight) throws Exception {
        // Resets the clip to the full screen first so earlier clipping does not hide the bars.
        graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
        TextManager.beginDraw();
        drawBackground(graphics);
        graphics.setColor(0x202020);
        // 15-pixel dark bars at top and bottom, each with a 1-pixel white line on its inner edge,
        // at y 15 and at height minus 16.
        graphics.fillRect(0, 0, MainCanvas.width, 15);
        graphics.fillRect(0, MainCanvas.height - 15, MainCanvas.width, 15);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 15, MainCanvas.width, 1);
        graphics.fillRect(0, MainCanvas.height - 15 - 1, MainCanvas.width, 1);
        // A text id of -1 skips that slot; the top-left slot uses font fb and the bottom slots use
        // fs.
        if (topLeft != -1) {
            TextManager.useFont("fb");
            TextManager.drawText(graphics, 1, 0, Graphics.LEFT | Graphics.TOP, topLeft);
        }
        TextManager.useFont("fs");
        if (bottomLeft != -1) {
            TextManager.drawText(graphics, 1, MainCanvas.height - 1, Graphics.LEFT | Graphics.BOTTOM, bottomLeft);
        }
        if (bottomRight != -1) {
            TextManager.drawText(graphics, MainCanvas.width - 1, MainCanvas.height - 1, Graphics.RIGHT | Graphics.BOTTOM, bottomRight);
        }
    }

    @Override
    public final void onKey(int code) {
        // Any key counts; the key code is not used.
        skipRequested = true;
    }

    @Override
    public final void onTouch(int x, int y) {
        skipRequested = true;
    }
}
