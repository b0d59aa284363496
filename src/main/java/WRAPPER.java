/*
 * Extends the game MIDlet so that an AppController runs before the game starts and after it exits.
 * A static licensed flag and the started field decide whether startApp hands control to the
 * controller or runs the game. restart and quit are the calls that move between these paths.
 */
import javax.microedition.midlet.MIDlet;

public class WRAPPER extends Spider
{
	private boolean started ;
	private static boolean licensed = false;
	
	/**
	 * Hands over to the controller when running as WRAPPER, otherwise exits.
	 */
	public static void verify(MIDlet g)
	{
		if (g instanceof WRAPPER)
		{
			// When the MIDlet is a WRAPPER, a new controller receives the exit; any other MIDlet
			// is simply destroyed.
			licensed = true ;
			
			AppController ac = new AppController(g) ;
			ac.setAppId("YOUR_APP_ID") ;
			ac.setWrapper((WRAPPER)g) ;
			ac.onExit() ;
			
		}
		else
			g.notifyDestroyed() ;
	}
	
	public final void quit()
	{
		licensed = false ;
		this.notifyDestroyed() ;
	}	
	
	public void startApp()
	{
		// After the first start, the game runs only while licensed is false, which restart sets.
		if (this.started)
		{
			if (!licensed)
			{
				try
				{
					super.startApp() ;
				}
				catch(Exception e)
				{
				}
			}
		}
		else //start for the first time
		{
			// Assigned through this, but the field is static and shared by every instance.
			this.licensed = true ;
			this.started = true ;
			
			AppController ac = new AppController(this) ;
			ac.setAppId("YOUR_APP_ID") ;
			ac.setWrapper(this) ;
			ac.onStart() ;
		}
	}	
	
	public final void restart()
	{
		// Clearing the flag first lets the startApp call below reach super.startApp. Checked
		// failures from initialize or startApp are rethrown as Errors.
		licensed = false ;
		
		try
		{
			this.initialize() ;
		}
		catch(Exception e)
		{
			throw new Error(e.toString());
		}
		
		try
		{
			startApp();
		}
		catch(Exception e)
		{
			throw new Error(e.getMessage());
		}
	}
}
