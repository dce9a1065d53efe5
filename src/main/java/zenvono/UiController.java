package zenvono;

import javax.microedition.lcdui.CommandListener;

//Takes the element selected in a ListContainer, and the commands of its list
public interface UiController extends CommandListener {
	public void handle(ListElement element);
}
