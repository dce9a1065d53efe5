/*
 * Form with one phone-number field and the Dial and Main Menu commands. Dial checks the entered
 * number with isValidNumber, stores it in MyWorker as the destination, shows the shared request
 * screen and starts a web call whose Menu command returns here. Main Menu goes through
 * CommandHandler to the first registered screen whose class is exactly List.
 */
package zenvono;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

//The Dial Contact dialog: dials the entered number through the GSM proxy
public class SelectNumber extends Form implements CommandListener
{
    public static final Command cmdDial = new Command("Dial", Command.OK, 0);
    public static final Command cmdBack = new Command("Main Menu", Command.BACK, 0);

    public TextField textFieldNumber = new TextField("Phonenumber:", null, 32, TextField.PHONENUMBER);
    private zenvono_2 midlet;

    public SelectNumber(zenvono_2 midlet, boolean bContactsAPI)
    {
        super("Dial Contact");
        this.midlet = midlet;
        CommandHandler.getInstance().registerDisplayable(this);
        this.append(textFieldNumber);
        this.addCommand(cmdDial);
        this.addCommand(cmdBack);
        // CommandHandler compares getClass().getName() exactly, so a subclass of List would not
        // match.
        CommandHandler.getInstance().registerCommand(cmdBack, "javax.microedition.lcdui.List");
        this.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if (command == cmdDial)
        {
            if (isValidNumber(textFieldNumber.getString()))
            {
                MyWorker.getInstance().destinationNumber = textFieldNumber.getString();
                // The request screen becomes current first. MyWorker.Start then clears it and
                // begins the request.
                CommandHandler.getInstance().start(midlet.requestDlg);
                MyWorker.getInstance().Start(Communicator.ComMode_Webcall, "zenvono.SelectNumber");
            }
        }
        // Runs for every command. It changes the screen only for a command with a registered
        // target class, such as cmdBack.
        CommandHandler.getInstance().handleCommand(command);
    }

    public void contactSelected(String sNumber)
    {
        textFieldNumber.setString(sNumber);
    }

    //Checks the number of the other party as the Configuration does, alerting what is wrong
    public boolean isValidNumber(String sNumber)
    {
        // Empty input is tested first because checkPhoneNumber accepts "".
        if (sNumber.length() == 0)
        {
            showSplashScreen("No Phonenumber", "Please enter the phonenumber of the other party.", Alert.FOREVER);
            return false;
        }
        // Digits only: "+31612" fails on the '+' and "06-12" fails on the '-'.
        if (!MyWorker.getInstance().checkPhoneNumber(sNumber))
        {
            showSplashScreen("Invalid Phonenumber", "Please enter a valid phonenumber using only digits 0-9.", Alert.FOREVER);
            return false;
        }
        return true;
    }

    public void showSplashScreen(String title, String text, int timeout)
    {
        // The alert comes from the settings screen's own method, so that screen must exist before
        // any dialog validates a number.
        midlet.webCallSettings.showSplashScreen(title, text, timeout);
    }
}
