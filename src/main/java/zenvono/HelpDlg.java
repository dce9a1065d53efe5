/*
 * A help screen listing the application's main-menu topics, where choosing a topic opens an
 * information alert that describes it. The list registers itself and its back command with the
 * shared CommandHandler singleton and listens for its own commands. For a select, commandAction
 * picks the help text by the chosen row and shows it through showSplashScreen, which passes the
 * alert to CommandHandler.start. Every command, select or not, is then forwarded to
 * CommandHandler.handleCommand.
 */
package zenvono;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class HelpDlg extends List
implements CommandListener {
	/**
	 * Static, so every HelpDlg shares this one Command; the constructor also passes it to
	 * registerCommand along with the List class name.
	 */
	public static final Command cmdBack = new Command("Main Menu", Command.BACK, 0);
	public static final Command cmdSelect = new Command("Select", Command.ITEM, 0);
	
	public HelpDlg() {
		super("Help", List.IMPLICIT);
		CommandHandler.getInstance().registerDisplayable(this);
		addCommand(cmdBack);
		addCommand(cmdSelect);
		// Row 0 is only a prompt. The switch has no case 0, so choosing it shows no alert, though
		// the command is still forwarded.
		append("[select an option below]", null);
		// Rows 1 to 7 must stay in the same order as the switch cases. For example, "Check
		// Balance" is the fifth append, so it is index 4 and shows the balance text.
		append("Dial Contact", null);
		append("Send SMS", null);
		append("Manage Contacts", null);
		append("Check Balance", null);
		append("Check For Updates", null);
		append("Configuration", null);
		append("Exit", null);
		
		CommandHandler.getInstance().registerCommand(cmdBack,"javax.microedition.lcdui.List");
		// The listener is set last, after all rows and commands have been added.
		setCommandListener(this);	
	}
	
	public void commandAction(Command cmd, Displayable displayable) {
		int idx;
		// An IMPLICIT list fires SELECT_COMMAND when a row is chosen; cmdSelect reaches the same
		// branch through the menu.
		if(cmd == List.SELECT_COMMAND || cmd == cmdSelect) {
			idx = getSelectedIndex();
			switch(idx) {
				case 1:
					showSplashScreen("Dial Contact", "Opens the list of contacts from your phone to select a target number." +
							" You can select a number from the list or choose to manually enter a phonenumber by choosing Enter Manually from the options menu, which brings you to the Dial Contact dialog." +
							" You can also choose to dial the contact immediately by selecting Dial Contact from the options menu." +
							" If you want to send an SMS, choose Send SMS from the options menu.", Alert.FOREVER);
					break;
				case 2:
					showSplashScreen("Send SMS", "Opens the list of contacts from your phone to select a target number." +
							" You can select a number from the list or choose to manually enter a phonenumber by choosing Enter Manually from the options menu, which brings you to the Send SMS dialog." +
							" Send SMS from the options dialog has the same effect. If you want to dial the contact instead, select Dial Contact from the options menu.", Alert.FOREVER);
					break;
				case 3:
					showSplashScreen("Manage Contacts", "Opens the list of contacts from your phone." +
							" You can choose to reload the contacts list by choosing Reload Contacts from the options menu. Backup Contacts from the options menu sends your contacts to a server on the internet to safely store them away and Retrieve Contacts connects to the internet to retrieve the contacts you stored away safely.", Alert.FOREVER);
					break;
				case 4:
					showSplashScreen("Check Balance", "Shows an information screen informing you about the balance left on your account. " +
							"Will ask first if the client is allowed to send data. The Menu option returns you to the main menu." +
							" If the balance request fails, a Retry option will be displayed to allow you to try again.", Alert.FOREVER);
					break;
				case 5:
					showSplashScreen("Check For Updates", "Connects to the internet to check if an update to the application is available. If it is, the user will receive a message that the application can be updated throught the Update option in the Configuration menu.", Alert.FOREVER);
					break;
				case 6:
					showSplashScreen("Configuration", "Displays the settings dialog. Enter your username, password and telephonenumber here. The option Advanced Options displays the server and port to connect to and should only be modified if you know what you're doing. If your carrier has disabled TCP/IP traffic for your mobile, you can use the alternate sms method in the advanced options screen to bypass the restriction. The option Save returns you to the main menu while saving your settings. If Check For Updates was used and an update is available, there is an Update option available in this menu that connects to the internet and downloads the new version of the application.", Alert.FOREVER);
					break;
				// Only shows a description; nothing here ends the application.
				case 7:
					showSplashScreen("Exit", "This option exits the application and returns control to your mobile device.", Alert.FOREVER);
					break;
			}
		}
		// Runs after any alert has been started, and also runs for cmdBack and every other
		// command.
		CommandHandler.getInstance().handleCommand(cmd);
	}
	
	/**
	 * Every caller here passes Alert.FOREVER, so the alert stays until the user dismisses it.
	 */
	public void showSplashScreen(String title, String msg, int timeout) {
		Alert splashAlert;
		
		// An INFO alert with no image.
		splashAlert = new Alert(title, msg, null, AlertType.INFO);
		splashAlert.setTimeout(timeout);
		CommandHandler.getInstance().start(splashAlert);		
	}
}
