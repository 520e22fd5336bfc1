/*
 * Shows a vertically centred list of text entries loaded from consecutive text ids and lets the
 * player pick one by keys or touch. run() fades in, repeats paced frames until a key or tap sets
 * done, then fades out, leaving the choice in selected. The state field gates the other methods: 2
 * idle, 4 fading in, 3 accepting input, 5 fading out.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ChoiceScreen extends Screen {

	public int			selected;

	private int			state	= 1;
	private String[]	items;
	private int			firstIndex;
	private int			itemCount;
	private String		font;
	private boolean		hasHud;
	private int			titleId, exitType;
	private int			rightKeyId;
	private boolean		done;
	private int			tick;

	public ChoiceScreen(int firstTextId,
					   int count,
					   int first,
					   boolean hasHud,
					   String font,
					   int titleId,
					   int exitType,
					   int rightKeyId)
	   throws Exception {
		this.itemCount = count;
		items = new String[itemCount];

		for (int i = 0; i < this.itemCount; i++) {
			items[i] = TextManager.getText(firstTextId + i);
		}

		TextManager.useFont(font);
		this.hasHud = hasHud;
		this.font = font;
		this.firstIndex = first;
		this.titleId = titleId;
		this.exitType = exitType;
		this.rightKeyId = rightKeyId;
		// State 2 marks the screen ready; run() does nothing in any other state.
		state = 2;
	}

	public final void run() throws Exception {
		if (state == 2) {
			busy = true;
			// State 4 lets paint() draw the list during the fade-in while onKey() still ignores
			// input until state 3.
			state = 4;
			new FadeScreen(0).fadeIn();
			state = 3;
			selected = firstIndex;

			done = false;

			do {
				FrameTimer.startFrame();
				updateFrame();
				tick++;
				// Each pass lets FrameTimer wait out the rest of a frame paced by 75, so tick
				// advances once per frame.
				FrameTimer.waitFrame(75);
			} while (!done);

			state = 5;
			new FadeScreen(0).fadeOut();
			state = 2;
		}
	}

	public final void onShow() {
	}

	public final void paint(Graphics g) throws Exception {
		if (state == 3 || state == 4) {
			if (hasHud) {
				GameScreen.drawHud(g, titleId, exitType, rightKeyId);
			}

			TextManager.useFont(font);
			int tHeight = TextManager.getLineHeight();
			// Centres the block: with halfHeight 160, line height 20 and 5 items, drawing starts
			// at y 110.
			int y = MainCanvas.halfHeight - (tHeight * itemCount) / 2;

			// the selected entry blinks
			for (int i = 0; i < items.length; i++) {
				// tick % 6 below 3 shows the entry for three frames, then hides it for three.
				if ((i != selected) || ((tick % 6) < 3)) {
					TextManager.drawText(g, MainCanvas.halfWidth, y + i * tHeight, Graphics.TOP | Graphics.HCENTER, items[i]);
				}
			}
		}
	}

	public final void onKey(int keyCode) {
		if (state == 3) {
			// up or '2'; empty entries are skipped
			if ((keyCode == 0x3000) || (keyCode == Canvas.KEY_NUM2)) {
				selected--;

				if (selected < firstIndex) {
					selected = items.length - 1;
				}

				// Only one empty entry is stepped over per key press.
				if (items[selected].length() == 0) {
					selected--;

					if (selected < firstIndex) {
						selected = items.length - 1;
					}
				}
			}

			// down or '8'
			if ((keyCode == 0x4000) || (keyCode == Canvas.KEY_NUM8)) {
				selected++;

				if (selected >= items.length) {
					selected = firstIndex;
				}

				if (items[selected].length() == 0) {
					selected++;

					if (selected >= items.length) {
						selected = firstIndex;
					}
				}
			}

			// Key 6 ends the screen only when exitType is not -1; keys 7, 5 and '5' always do.
			if ((exitType != -1) && (keyCode == 6)) {
				done = true;
			}

			if (keyCode == 7) {
				done = true;
			}

			if (keyCode == 5) {
				done = true;
			}

			// '5'
			if (keyCode == Canvas.KEY_NUM5) {
				done = true;
			}
		}
	}

	public final void onTouch(int x, int y) {
		int tHeight = TextManager.getLineHeight();
		int textTop = MainCanvas.halfHeight - (tHeight * itemCount) / 2;

		// The bottom 15-pixel strip acts as soft keys: left third exits (if allowed), right third
		// confirms.
		if (y > MainCanvas.height - 15) {
			if (x < MainCanvas.width / 3) {
				if (exitType != -1) {
					done = true;
				}
			} else if (x > (MainCanvas.width * 2) / 3) {
				done = true;
			}
		} else if ((y > textTop) && (y < textTop + tHeight * itemCount)) {
			int index;

			// touching the already selected entry confirms it
			if ((index = (y - textTop) / tHeight) == selected) {
				done = true;
			} else if ((index >= firstIndex) && (items[index].length() != 0)) {
				selected = index;
			}
		}
	}
}
