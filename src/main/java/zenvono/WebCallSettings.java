/*
 * Edits the stored account settings (username, password, own phone number) and, in an optional
 * advanced section, the server, port and an alternate-SMS flag. Values are read from the MyWorker
 * singleton into the text fields, and saveToMemory writes them back and saves on every command.
 * The form starts with only the basic fields; advancedSettings toggles the advanced items on and
 * off, with bAdvancedOptions tracking which layout is shown. Save is checked first and only then
 * handed to CommandHandler. addUpdate and the Update command let the MIDlet offer an application
 * update from this screen.
 */
package zenvono;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class WebCallSettings extends Form implements CommandListener
{
    /**
     * Commands and the two items below are static, so one instance of each is shared by every form
     * of this class; under MIDP an Item can belong to only one Form at a time.
     */
    public static final Command cmdDone = new Command("Save", Command.BACK, 0);
    public static final Command cmdAdvanced = new Command("Advanced Options", Command.SCREEN, 0);
    public static final Command cmdReset = new Command("Default Values", Command.SCREEN, 1);
    public static final Command cmdUpdate = new Command("Update zenvono", Command.SCREEN, 2);

    public TextField textFieldUser = new TextField("Username:", null, 32, TextField.ANY);
    public TextField textFieldPassword = new TextField("Password:", null, 32, TextField.PASSWORD);
    public TextField textFieldMyNumber = new TextField("My Phonenumber:", null, 32, TextField.PHONENUMBER);

    public static final Spacer spacer1 = new Spacer(1000, 15);
    public static final StringItem stringItem1 = new StringItem("Advanced Options", "Modify at your own risk!");
    public TextField textFieldServer = new TextField("Server:", null, 120, TextField.ANY);
    public TextField textFieldPort = new TextField("Port:", null, 10, TextField.NUMERIC);
    public ChoiceGroup choiceGroup = new ChoiceGroup("Alternate SMS Method", Choice.MULTIPLE);
    public zenvono_2 vc;
    /**
     * Tells whether the advanced items are currently on the form; saveToMemory only copies the
     * advanced fields while it is true.
     */
    public boolean bAdvancedOptions=false;
    /**
     * Guards cmdUpdate so addUpdate adds it at most once until it has been used.
     */
    public boolean bUpdateButton = false;

    public WebCallSettings(String title)
    {
        super(title);
    }

    public WebCallSettings(String title, Item[] items)
    {
        super(title, items);
    }

    public WebCallSettings()
    {
        this("Configuration");
        try
        {
            buildForm();
        }
        catch (Exception ex)
        {
        }

    }

    private void buildForm() throws Exception
    {
        // Registration and the listener come before any field is filled, so the form is known to
        // CommandHandler even if loading a setting throws.
        CommandHandler.getInstance().registerDisplayable(this);
        this.setCommandListener(this);

        this.append(textFieldUser);
        this.append(textFieldPassword);
        this.append(textFieldMyNumber);
        this.append(spacer1);

        this.addCommand(cmdDone);
        this.addCommand(cmdAdvanced);
        // The Save command is registered with CommandHandler together with the class name of List,
        // the type of the main task list.
        CommandHandler.getInstance().registerCommand(cmdDone, "javax.microedition.lcdui.List");

        textFieldUser.setString(MyWorker.getInstance().username);
        textFieldPassword.setString(MyWorker.getInstance().password);
        textFieldMyNumber.setString(MyWorker.getInstance().phoneNumber);
        textFieldServer.setString(MyWorker.getInstance().server);
        textFieldPort.setString(MyWorker.getInstance().port);
        choiceGroup.append("Always use this method", null);
        // The flag is stored as the string "yes" or "no"; any other value shows as unchecked.
        if (MyWorker.getInstance().altSmsMethod.equals("yes"))
        {
            choiceGroup.setSelectedFlags(new boolean[] {true});
        }
        else
        {
            choiceGroup.setSelectedFlags(new boolean[] {false});
        }

        if (bAdvancedOptions)
        {
            stringItem1.setLayout(Item.LAYOUT_CENTER);
            this.addCommand(cmdReset);
            this.append(stringItem1);
            this.append(textFieldServer);
            this.append(textFieldPort);
            this.append(choiceGroup);
        }
    }

    /**
     * Every command first saves the current field contents, so toggling the advanced view reloads
     * what was just typed instead of older values.
     */
    public void commandAction(Command command, Displayable nextDisplayable)
    {
        // Reset writes the defaults into the fields before saveToMemory, so they are stored at
        // once.
        if (command == cmdReset)
        {
            this.textFieldServer.setString("gsmproxy.voipbuster.com");
            this.textFieldPort.setString("9000");
            this.choiceGroup.setSelectedFlags(new boolean[] {false});
        }
        saveToMemory();
        if (command == cmdAdvanced)
        {
            // Passes the current state; advancedSettings flips it.
            advancedSettings(bAdvancedOptions);
        }
        if (command == cmdUpdate)
        {
            vc.UpdateApplication();
            // Removing the command and clearing the flag lets a later addUpdate offer it again.
            this.removeCommand(cmdUpdate);
            bUpdateButton = false;
        }

        if (command == cmdDone)
        {
            boolean bError=false;
            //Check that the required fields are filled in and the phonenumber is valid
            if(this.textFieldUser.getString().length() == 0)
            {
                showSplashScreen("No Username", "Please enter your username in the appropriate textfield.", Alert.FOREVER);
                bError = true;
            }
            if(this.textFieldPassword.getString().length() == 0 && !bError)
            {
                showSplashScreen("No Password", "Please enter your password in the appropriate textfield.", Alert.FOREVER);
                bError = true;
            }
            if(this.textFieldMyNumber.getString().length() == 0 && !bError)
            {
                showSplashScreen("No Phonenumber", "Please enter your telephone number in the appropriate textfield.", Alert.FOREVER);
                bError = true;
            }
            if(!MyWorker.getInstance().checkPhoneNumber(this.textFieldMyNumber.getString()))
            {
                showSplashScreen("Invalid Phonenumber", "Please enter a valid phonenumber using only digits 0-9.", Alert.FOREVER);
                bError = true;
            }
        // Only when every check passed is Save passed on to CommandHandler.
        if(!bError)
            CommandHandler.getInstance().handleCommand(command);
        }
    }

    public void saveToMemory()
    {
        MyWorker.getInstance().username = textFieldUser.getString();
        MyWorker.getInstance().password = textFieldPassword.getString();
        MyWorker.getInstance().phoneNumber = textFieldMyNumber.getString();
        // The advanced fields are not on the form in basic mode, so their stored values are left
        // unchanged then.
        if (bAdvancedOptions)
        {
            MyWorker.getInstance().server = textFieldServer.getString();
            MyWorker.getInstance().port = textFieldPort.getString();
            // Index 0 is the single "Always use this method" entry appended in buildForm.
            if (choiceGroup.isSelected(0))
                MyWorker.getInstance().altSmsMethod = "yes";
            else
                MyWorker.getInstance().altSmsMethod = "no";
        }
        MyWorker.getInstance().SaveSettings();
    }

    public void addUpdate(zenvono_2 vc)
    {
        // Keeps the reference to the MIDlet so the Update command can call UpdateApplication on
        // it.
        if(!bUpdateButton)
        {
            this.addCommand(cmdUpdate);
            this.vc = vc;
            bUpdateButton = true;
        }
    }
    public void showSplashScreen(String title, String text, int timeout)
    {
        Alert alert = new Alert(title, text, null, AlertType.INFO);
        alert.setTimeout(timeout);
        // The alert is shown through CommandHandler, the same path used for every other screen.
        CommandHandler.getInstance().start(alert);
    }

    public void advancedSettings(boolean advanced)
    {
        // true means the advanced view is showing: the form is emptied and only the basic items
        // are appended again.
        if (advanced)
        {
            bAdvancedOptions = false;
            this.deleteAll();
            this.removeCommand(cmdReset);
            this.append(textFieldUser);
            this.append(textFieldPassword);
            this.append(textFieldMyNumber);
            this.append(spacer1);
            textFieldUser.setString(MyWorker.getInstance().username);
            textFieldPassword.setString(MyWorker.getInstance().password);
            textFieldMyNumber.setString(MyWorker.getInstance().phoneNumber);
        }
        else
        {
            // The advanced items are appended after the basic ones already on the form, and all
            // fields are refreshed from MyWorker.
            bAdvancedOptions = true;
            this.addCommand(cmdReset);
            this.append(stringItem1);
            this.append(textFieldServer);
            this.append(textFieldPort);
            this.append(choiceGroup);
            textFieldUser.setString(MyWorker.getInstance().username);
            textFieldPassword.setString(MyWorker.getInstance().password);
            textFieldMyNumber.setString(MyWorker.getInstance().phoneNumber);
            textFieldServer.setString(MyWorker.getInstance().server);
            textFieldPort.setString(MyWorker.getInstance().port);
            if (MyWorker.getInstance().altSmsMethod.equals("yes"))
            {
                choiceGroup.setSelectedFlags(new boolean[] {true});
            }
            else
            {
                choiceGroup.setSelectedFlags(new boolean[] {false});
            }
        }
    }
}
