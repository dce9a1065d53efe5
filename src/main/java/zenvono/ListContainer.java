/*
 * Draws a vertical list of equally tall elements on a canvas and keeps the selected one visible by
 * moving the first drawn row. Each change of selection also makes the selected element the
 * animator's target, so only that element scrolls its label. Keys are read as game actions: UP and
 * DOWN stop at the ends, and FIRE passes the selected element to the controller, which also
 * listens for the list's commands.
 */
package zenvono;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

//A list of ListElements on a canvas: up and down move the selection, fire hands the selected element to the controller
public class ListContainer extends Canvas {
	// background, selected text, selected low background, selected high background, other text
	int[] colours;
	private UiController controller;
	private Animator animator;
	private Vector elements = new Vector();
	private int selected = 0;
	private int top = 0;

	public ListContainer(UiController controller, String title, Animator animator, int[] colours) {
		this.controller = controller;
		this.animator = animator;
		this.colours = colours;
		setTitle(title);
		setCommandListener(controller);
	}

	public void append(ListElement element) {
		elements.addElement(element);
	}

	public void init() {
		if (!elements.isEmpty()) {
			// A kept selection is reused while it is still in range; for example, selection 5
			// after a refill with 3 elements becomes 0.
			setSelectedElement(selected < elements.size() ? selected : 0);
		}
		repaint();
	}

	public void setSelectedElement(int index) {
		selected = index;
		animator.setAnimatable((ListElement) elements.elementAt(index), this);
		repaint();
	}

	public int getSelectedIndex() {
		return selected;
	}

	public void resetList() {
		elements.removeAllElements();
		selected = 0;
		top = 0;
		animator.setAnimatable(Animatable.NOOP_TOKEN, this);
	}

	protected void paint(Graphics g) {
		g.setColor(colours[0]);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (elements.isEmpty()) {
			return;
		}
		// scroll so that the selected element is visible
		int height = ((ListElement) elements.elementAt(0)).getHeight();
		// Row height comes from the first element; for example, a 300 px canvas with 30 px rows
		// gives 10 rows, and selecting 12 with top 0 sets top to 3.
		int rows = Math.max(1, getHeight() / height);
		if (selected < top) {
			top = selected;
		} else if (selected >= top + rows) {
			top = selected - rows + 1;
		}
		for (int i = top; i < elements.size() && i < top + rows; i++) {
			((ListElement) elements.elementAt(i)).paint(g, (i - top) * height, i == selected);
		}
	}

	protected void keyPressed(int keyCode) {
		switch (getGameAction(keyCode)) {
		case UP:
			if (selected > 0) {
				setSelectedElement(selected - 1);
			}
			break;
		case DOWN:
			if (selected < elements.size() - 1) {
				setSelectedElement(selected + 1);
			}
			break;
		case FIRE:
			if (!elements.isEmpty()) {
				controller.handle((ListElement) elements.elementAt(selected));
			}
			break;
		}
	}
}
