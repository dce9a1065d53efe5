package zenvono;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

//Reads the contacts of the phone: allData holds "name#@#number" for each phone number of each contact
public class ContactListForm implements Runnable
{
  public Vector allData = new Vector();
  public boolean initialised = false;

  private MidletHandler midletHandler;
  private Thread loader;

  public ContactListForm( MidletHandler midletHandler )
  {
    this.midletHandler = midletHandler;
  }

  // reads the contacts once, on a thread of its own, and fills the list with them
  public void initializeContactListForm()
  {
    if ( !initialised )
    {
      initialised = true;
      loader = new Thread( this );
      loader.start();
    }
  }

  public void run()
  {
    getContactsFromTelephone();
    midletHandler.runSerially( new Runnable()
    {
      public void run()
      {
        midletHandler.fillListWithContacts( 0 );
      }
    } );
  }

  public void getContactsFromTelephone()
  {
    allData.removeAllElements();
    try
    {
      ContactList contacts = (ContactList)PIM.getInstance().openPIMList( PIM.CONTACT_LIST, PIM.READ_ONLY );
      Enumeration items = contacts.items();
      while ( items.hasMoreElements() )
      {
        Contact contact = (Contact)items.nextElement();
        String strName = contact.countValues( Contact.FORMATTED_NAME ) > 0 ? contact.getString( Contact.FORMATTED_NAME, 0 ) : "";
        for ( int i = 0; i < contact.countValues( Contact.TEL ); i++ )
        {
          allData.addElement( strName + "#@#" + contact.getString( Contact.TEL, i ) );
        }
      }
      contacts.close();
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
  }

  // ends the loader thread
  public void closeThreads()
  {
    try
    {
      loader.join();
    }
    catch ( InterruptedException e )
    {
    }
  }
}
