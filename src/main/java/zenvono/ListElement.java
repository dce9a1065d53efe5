/*
 * Paints one row of the list. While selected and the animator's target, it scrolls its label left
 * by one sizing step each tick when the bold label is wider than the visible clip. paint records
 * the clip width through refresh, tick reads it, and needAutoReset asks for a reset once the
 * offset passes the hidden overflow, so the label restarts from its left edge.
 */
package zenvono;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//One entry of a ListContainer; a selected label wider than the screen scrolls
public class ListElement implements Animatable {
	private ListContainer container;
	private String label;
	private int offset = 0;
	private int width = 0;

	public ListElement(ListContainer container, String label) {
		this.container = container;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public int getHeight() {
		return CommonUtils.BOLD_MEDIUM.getHeight() + 2 * CommonUtils.sizing(container.getWidth());
	}

	public void paint(Graphics g, int y, boolean selected) {
		int[] colours = container.colours;
		int height = getHeight();
		int margin = CommonUtils.normalize(3, container.getWidth());
		Font font = selected ? CommonUtils.BOLD_MEDIUM : CommonUtils.PLAIN_MEDIUM;
		if (selected) {
			// high background in the upper half, low background in the lower half
			g.setColor(colours[3]);
			g.fillRect(0, y, container.getWidth(), height / 2);
			g.setColor(colours[2]);
			g.fillRect(0, y + height / 2, container.getWidth(), height - height / 2);
			refresh(margin, y, container.getWidth() - 2 * margin, height);
		}
		g.setColor(selected ? colours[1] : colours[4]);
		g.setFont(font);
		g.setClip(margin, y, container.getWidth() - 2 * margin, height);
		g.drawString(label, margin - (selected ? offset : 0), y + CommonUtils.sizing(container.getWidth()), Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, container.getWidth(), container.getHeight());
	}

	public void refresh(int xRef, int yRef, int clipw, int cliph) {
		width = clipw;
	}

	public void tick() {
		// width stays 0 until the element is first painted selected, so until then any nonempty
		// label counts as too wide.
		if (CommonUtils.BOLD_MEDIUM.stringWidth(label) > width) {
			offset += CommonUtils.sizing(container.getWidth());
		}
	}

	public void reset() {
		offset = 0;
	}

	public boolean needAutoReset() {
		// For example, with a 150 px label and a 100 px clip, the reset comes once the offset
		// exceeds 50.
		return offset > CommonUtils.BOLD_MEDIUM.stringWidth(label) - width;
	}
}
