/*
 * Form with a number field and a message field that sends an SMS through the proxy. Send reuses
 * the dial dialog's isValidNumber and its alerts, then requires a non-empty message. After that it
 * stores both values in MyWorker, shows the request screen and starts the SMS request, whose Menu
 * command returns here.
 */
package zenvono;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

//The Send SMS dialog: sends the message to the entered number through the GSM proxy
public class SendSmsDlg extends Form implements CommandListener
{
    public static final Command cmdSend = new Command("Send", Command.OK, 0);
    public static final Command cmdBack = new Command("Main Menu", Command.BACK, 0);

    public TextField textFieldNumber = new TextField("Phonenumber:", null, 32, TextField.PHONENUMBER);
    /**
     * Input is capped at 160 characters.
     */
    public TextField textFieldMessage = new TextField("Message:", null, 160, TextField.ANY);
    private zenvono_2 midlet;

    public SendSmsDlg(zenvono_2 midlet, boolean bContactsAPI)
    {
        super("Send SMS");
        this.midlet = midlet;
        CommandHandler.getInstance().registerDisplayable(this);
        this.append(textFieldNumber);
        this.append(textFieldMessage);
        this.addCommand(cmdSend);
        this.addCommand(cmdBack);
        CommandHandler.getInstance().registerCommand(cmdBack, "javax.microedition.lcdui.List");
        this.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // Short-circuit: the number is validated, and alerted on, only for Send. With both fields
        // empty, only the number alert appears.
        if (command == cmdSend && midlet.selectNumber.isValidNumber(textFieldNumber.getString()))
        {
            if (textFieldMessage.getString().length() == 0)
            {
                midlet.selectNumber.showSplashScreen("No Message", "Please enter the text of your SMS.", Alert.FOREVER);
            }
            else
            {
                MyWorker.getInstance().destinationNumber = textFieldNumber.getString();
                MyWorker.getInstance().smsText = textFieldMessage.getString();
                // Same order as dialing: the request screen is made current, then the request
                // starts with this class as the Menu target.
                CommandHandler.getInstance().start(midlet.requestDlg);
                MyWorker.getInstance().Start(Communicator.ComMode_Sms, "zenvono.SendSmsDlg");
            }
        }
        // cmdBack leads to the first registered plain List. A command with no registered class
        // does nothing here.
        CommandHandler.getInstance().handleCommand(command);
    }

    public void contactSelected(String sNumber)
    {
        textFieldNumber.setString(sNumber);
    }

    //Ends a request still running
    public void closeThreads()
    {
        // Delegates to the shared request screen, which aborts and disconnects its communicator.
        midlet.requestDlg.closeThreads();
    }
}
