package zenvono;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

//Shows the screens of the MIDlet and leads each registered command to the screen of its class
public class CommandHandler
{
    private static CommandHandler instance;
    private zenvono_2 midlet;
    private Vector displayables = new Vector();
    private Hashtable commands = new Hashtable();

    private CommandHandler()
    {
    }

    public static CommandHandler getInstance()
    {
        if (instance == null)
        {
            instance = new CommandHandler();
        }
        return instance;
    }

    public void initialize(zenvono_2 midlet)
    {
        this.midlet = midlet;
    }

    public void registerDisplayable(Displayable displayable)
    {
        displayables.addElement(displayable);
    }

    //sClass is the class name of the screen the command leads to
    public void registerCommand(Command command, String sClass)
    {
        commands.put(command, sClass);
    }

    public void unregisterCommand(Command command)
    {
        commands.remove(command);
    }

    //Returns the registered screen of the given class
    public Displayable getDisplayable(String sClass)
    {
        for (int i = 0; i < displayables.size(); i++)
        {
            if (displayables.elementAt(i).getClass().getName().equals(sClass))
            {
                return (Displayable) displayables.elementAt(i);
            }
        }
        return null;
    }

    //Shows the displayable; an alert is shown over the current screen and returns to it
    public void start(Displayable displayable)
    {
        Display display = midlet.getDisplay();
        if (displayable instanceof Alert)
        {
            display.setCurrent((Alert) displayable, display.getCurrent());
        }
        else
        {
            display.setCurrent(displayable);
        }
    }

    public void handleCommand(Command command)
    {
        String sClass = (String) commands.get(command);
        if (sClass != null)
        {
            start(getDisplayable(sClass));
        }
    }
}
