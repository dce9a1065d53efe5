package zenvono;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class MidletHandler
    implements CommandListener, UiController
{

  private Display display;
  private Animator animator = new Animator();

  public zenvono_2 vcvoipclient;
  public ContactListForm clf = null;
  public ListContainer lcContactList;
  public int iCaller;    // on this one depends what "select" does and where do we go back "Back"
  public int iLastTelNumber = 0;    // index of the last selected telephone number, gets the focus when the list is filled

  // commands handled in explicit method associations
  public static final Command cmdSelect = new Command("Select", Command.ITEM, 0);
  public static final Command cmdBack = new Command("Main Menu", Command.BACK, 0);
  public static final Command cmdCall = new Command("Dial Contact", Command.ITEM, 1);
  public static final Command cmdSms = new Command("Send SMS", Command.ITEM, 2);
  public static final Command cmdEnter = new Command("Enter Manually...", Command.ITEM, 3);
  public static final Command cmdReloadContacts = new Command("Reload Contacts", Command.ITEM, 0);


  public MidletHandler(zenvono_2 midlet)
  {
    if (lcContactList == null)
    {
      int[] colours = new int[5];
      colours[0] = 0xFFFFFF; // bckgrnd
      colours[1] = 0xFFFFFF; // seltxt
      colours[2] = 0x000000; // seltxhilobk
      colours[3] = 0x00FFFF; // seltxhihibk
      colours[4] = 0x000000; // nonseltxt

      lcContactList = new ListContainer( this, "Contacts", animator, colours );
    }

    this.vcvoipclient    = midlet;
    display = this.vcvoipclient.getDisplay();


    if ( clf == null )
    {
      clf = new ContactListForm( this );
      this.vcvoipclient.contactListForm = clf;
    }
  }


  public void initContactList( int iCallerNew )
  {
    clf.initializeContactListForm();

    iCaller = iCallerNew;
    // iCaller decides where Select leads. Values other than 0, 1 and 2 leave only Back registered.
    switch( iCaller )
    {
      case 0:
         // on this one depends what "select" does and where do we go back "Back"

         lcContactList.addCommand( cmdCall );
         lcContactList.addCommand( cmdSms );
         lcContactList.addCommand( cmdEnter );

         CommandHandler.getInstance().registerCommand( MidletHandler.cmdSelect, "zenvono.SelectNumber" ); // jump to select number
         CommandHandler.getInstance().registerCommand( cmdCall, "zenvono.RequestDlg" );
         CommandHandler.getInstance().registerCommand( cmdSms, "zenvono.SendSmsDlg" );
         CommandHandler.getInstance().registerCommand( cmdEnter, "zenvono.SelectNumber" );
         break;
      case 1:
         lcContactList.addCommand( cmdCall );
         lcContactList.addCommand( cmdSms );
         lcContactList.addCommand( cmdEnter );

         CommandHandler.getInstance().registerCommand( MidletHandler.cmdSelect, "zenvono.SendSmsDlg" ); // the sender list
         CommandHandler.getInstance().registerCommand( cmdCall, "zenvono.RequestDlg" );
         CommandHandler.getInstance().registerCommand( cmdSms, "zenvono.SendSmsDlg" );
         CommandHandler.getInstance().registerCommand( cmdEnter, "zenvono.SendSmsDlg" );
         break;
      case 2:
         CommandHandler.getInstance().registerCommand( MidletHandler.cmdSelect, "zenvono.SelectNumber" ); // jump to select number (like above in case 0)
         lcContactList.addCommand( cmdReloadContacts );
    }

    CommandHandler.getInstance().registerCommand(cmdBack, "javax.microedition.lcdui.List"); // As back is the generic "Back", we choose the defalt form - the list
    // Leave these commands on the list
    lcContactList.addCommand( cmdBack );

    display.setCurrent( lcContactList );

    animator.startAnimatorThread();
  }

  public void fillListWithContacts( int index )
  {
    // Appends entries starting at index. A full refill passes 0 after the list was reset, so list
    // positions line up with allData positions.
    for( ; index < clf.allData.size(); index++ )
    {
      String str = (String)clf.allData.elementAt( index );
      // Each entry is "name#@#number" and is split at the first marker, so "Ann#@#123" gives "Ann"
      // and "123"; the +3 skips the marker. An entry without the marker makes substring throw.
      String strName = str.substring( 0, str.indexOf( "#@#"));
      String strNumber = str.substring( str.indexOf( "#@#") + 3 );

      lcContactList.append( new ListElement( lcContactList, strName + ": " + strNumber )  );
    }

    lcContactList.init();

    // set focus to the number pressed last
    if ( iLastTelNumber != 0 )
    {
      // Zero means there is nothing to restore, so the first element is never chosen here.
      // Clearing the value makes the focus apply to this fill only.
      lcContactList.setSelectedElement( iLastTelNumber );
      iLastTelNumber = 0;
    }
  }

  /**
   * implements UiController.handle
   * @param element The list element that was selected
   */
  public void handle( ListElement element )
  {
    //Handle selection of element
    if ( iCaller == 1 ) // sendSMS caller
    {
      String strNumber = element.getLabel();
      // The label was built as "name: number". "Ann: 123" yields "123" after skipping the two
      // characters of the first ": ".
      strNumber = strNumber.substring( strNumber.indexOf(": " ) + 2 );
      vcvoipclient.sendSmsDlg.contactSelected( strNumber );
      // Sends the selection through the same dispatch and cleanup as the Select command.
      // commandAction never reads the display argument.
      commandAction( cmdSelect, null );
    }
    else  // other callers: selectNumber
    {
      String strNumber = element.getLabel();
      strNumber = strNumber.substring( strNumber.indexOf(": " ) + 2 );
      vcvoipclient.selectNumber.contactSelected( strNumber );
      commandAction( cmdSelect, null );
    }
  }

  // override
  public void commandAction(Command command, Displayable displayInvolved)
  {
    if ( command == cmdCall ) // dial the number of the selected contact
    {
      // The list position is used as an index into allData. This holds only while the list was
      // filled from 0 in allData order.
      String str = (String)clf.allData.elementAt( lcContactList.getSelectedIndex() );
      String strNumber = str.substring( str.indexOf( "#@#") + 3 );

      MyWorker.getInstance().destinationNumber = strNumber;
      MyWorker.getInstance().Start( Communicator.ComMode_Webcall, "zenvono.SelectNumber" ); // jump back into zenvono.SelectNumber and dial this number
    }

    if ( command == cmdSms ) // pass the number of the selected contact to the SMS dialog
    {
      String str = (String)clf.allData.elementAt( lcContactList.getSelectedIndex() );
      String strNumber = str.substring( str.indexOf( "#@#") + 3 );

      vcvoipclient.sendSmsDlg.contactSelected( strNumber );
    }

    if ( command == cmdReloadContacts )
    {
      // Reloading refills from 0, so positions stay aligned with the new allData.
      clf.getContactsFromTelephone();
      lcContactList.resetList();
      fillListWithContacts( 0 );
    }

    // carry on the command execution to the sequencer ( Back or Next)
    CommandHandler.getInstance().handleCommand(command);

    // remove the item commands again
    if ( iCaller == 0 ||
         iCaller == 1 )
    {
      // Item commands are dropped after any command, Back included. The next initContactList adds
      // them again.
      CommandHandler.getInstance().unregisterCommand( cmdCall );
      CommandHandler.getInstance().unregisterCommand( cmdSms );
      CommandHandler.getInstance().unregisterCommand( cmdEnter );

      lcContactList.removeCommand( cmdCall );
      lcContactList.removeCommand( cmdSms );
      lcContactList.removeCommand( cmdEnter );
    }

    // Reload stays on the list for repeated reloads until the list is left by Back or Select.
    if ( ( command == cmdBack ||
           command == cmdSelect ) &&
           iCaller == 2 )
    {
      CommandHandler.getInstance().unregisterCommand( cmdReloadContacts );
      lcContactList.removeCommand( cmdReloadContacts );
    }
  }

  public void stopAnimatorThread()
  {
    animator.stopAnimatorThread();
  }

  // Designates a runnable object to be run by the system without starting another thread, ensures serial operation
  public final void runSerially(Runnable r)
  {
    // The Runnable runs later on the UI event thread, so it is serialised with the display's own
    // events.
    display.callSerially(r); // This call returns immediately, without waiting for the Runnable.run method to complete
  }

}
