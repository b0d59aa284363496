/*
 * Holds the user-interface strings as static fields. A static initializer first sets built-in
 * defaults, then, if a bundled data resource is present, overrides them with strings read from it
 * in a fixed order. Other classes read these fields directly; for example, MenuScreen uses
 * gameMenuTitle.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class Texts {
   public static String connectingText;
   public static String sendingText;
   public static String responsePrefix;
   public static String downloadingText;
   public static String redirectingText;
   public static String clickText;
   public static String gotoGameText;
   public static String exitText;
   public static String continueText;
   public static String loadingText;
   public static String loadingGameText;
   public static String errorText;
   public static String startText;
   public static String loginText;
   public static String communityText;
   public static String helpText;
   public static String infoText;
   public static String gameMenuTitle;
   public static String startFailedText;
   public static String syncingText;
   public static String saveFailedText;
   public static String gotoGamePrompt;
   public static String networkPrompt;
   
   static {
      connectingText = "Connecting...";
      sendingText = "Sending...";
      responsePrefix = "Response: ";
      downloadingText = "Downloading";
      redirectingText = "Redirecting";
      clickText = "Click";
      gotoGameText = "Goto Game";
      exitText = "Exit";
      continueText = "Continue";
      loadingText = "Loading";
      loadingGameText = "Loading Game";
      errorText = "Error";
      startText = "Start";
      loginText = "Login";
      communityText = "Community";
      helpText = "Help";
      infoText = "Info";
      gameMenuTitle = "Game Menu";
      startFailedText = "Application cannot start because an exception was thrown.  ";
      syncingText = "Syncing with server.  Please wait.";
      saveFailedText = "Failed to save login information.";
      gotoGamePrompt = "Please press Goto Game to continue.";
      networkPrompt = "Please allow network access.";
      
      InputStream stream = null;
      
      try {
         // The class is looked up by the name "Texts", so it must stay in the default package. If
         // the resource is absent, the defaults stay.
         if((stream = Class.forName("Texts").getResourceAsStream("/hovr/hovr.dat")) != null) {
            DataInputStream reader = new DataInputStream(stream);
            // Each readUTF reads one length-prefixed string, so the resource must list the strings
            // in exactly this field order.
            connectingText = reader.readUTF();
            sendingText = reader.readUTF();
            responsePrefix = reader.readUTF();
            downloadingText = reader.readUTF();
            redirectingText = reader.readUTF();
            clickText = reader.readUTF();
            gotoGameText = reader.readUTF();
            exitText = reader.readUTF();
            continueText = reader.readUTF();
            loadingText = reader.readUTF();
            loadingGameText = reader.readUTF();
            errorText = reader.readUTF();
            startText = reader.readUTF();
            loginText = reader.readUTF();
            communityText = reader.readUTF();
            helpText = reader.readUTF();
            infoText = reader.readUTF();
            gameMenuTitle = reader.readUTF();
            startFailedText = reader.readUTF();
            syncingText = reader.readUTF();
            // This entry is read and discarded, which keeps the following strings aligned with
            // their fields.
            reader.readUTF();
            saveFailedText = reader.readUTF();
            gotoGamePrompt = reader.readUTF();
            networkPrompt = reader.readUTF();
         }
      } catch (Exception e) {
         // A short or malformed resource ends the reads early: fields already read keep their new
         // values and the rest keep their defaults.
         System.out.println(e);
      } finally {
         // The stream is closed here whether or not reading succeeded; it may be null if the
         // resource was not found.
         AppController.closeInput(stream);
      }
   }
}
