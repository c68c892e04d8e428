/*
 * Queues up to two HTTP requests for StoreScreen in two slots and starts an HttpThread for the one
 * in slot 0. submitScore builds a highscore URL on SplashScreen.hostName as mode 0, and request
 * takes any URL as mode 1. enqueue picks the slot and reports whether a new worker should start.
 * stop sets stopped and closes the open connection and stream. The static accessors let package
 * code read and set the slots, connection, stream and flags. finishWith reports a result through
 * the owner and clears running and stopped.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

final class ScoreUploader
{
   private final StoreScreen owner;
   private short[] modes;
   private String[] urls;
   private short[] kinds;
   public int[] scores;
   public boolean running;
   private boolean stopped;
   private InputStream stream;
   private HttpConnection connection;

   ScoreUploader(StoreScreen owner)
   {
      this.owner = owner;
      this.urls = new String[] { "", "" };
      this.kinds = new short[] { -1, -1 };
      this.modes = new short[] { 0, 0 };
      this.scores = new int[] { -1, -1 };
      this.running = false;
      this.stopped = false;
      this.stream = null;
      this.connection = null;
   }

   public final void submitScore(int score, short kind, String query)
   {
      String url = new StringBuffer().append("http://").append(SplashScreen.hostName).append("/highscore").append(query).toString();
      if (enqueue((short) 0, score, kind, url))
         startWorker();
   }

   public final void request(short kind, String url)
   {
      // A score of -1 marks a request that carries no score.
      if (enqueue((short) 1, -1, kind, url))
         startWorker();
   }

   // Slot 0 is the active request; while one is running a new one goes to slot 1.
   private boolean enqueue(short mode, int score, short kind, String url)
   {
      // Returns true only when slot 0 was filled. While a request runs: a mode 1 request makes the
      // new one wait in slot 1; a repeat of slot 0's URL is dropped; anything else goes to slot 1
      // and the running request is stopped.
      int slot = 0;
      if (this.running)
         if (this.modes[0] == 1)
            slot = 1;
         else if (url.equals(this.urls[0]))
            return false;
         else
         {
            slot = 1;
            stop();
         }
      this.modes[slot] = mode;
      this.kinds[slot] = kind;
      this.scores[slot] = score;
      this.urls[slot] = url;
      return slot == 0;
   }

   public final void cancel()
   {
      // With both URLs blanked, a later request is not dropped as a repeat of the old slot 0 URL.
      this.urls[1] = "";
      this.urls[0] = "";
      stop();
   }

   public final void stop()
   {
      try
      {
         // Acts only while running. Both handles are nulled after closing, so a later stop does
         // not close them again; IOException is ignored.
         if (this.running)
         {
            this.stopped = true;
            if (this.connection != null)
            {
               this.connection.close();
               this.connection = null;
            }
            if (this.stream != null)
            {
               this.stream.close();
               this.stream = null;
            }
         }
      }
      catch (IOException e)
      {
      }
   }

   private void startWorker()
   {
      new HttpThread(this).start();
   }

   /**
    * The arrays are returned directly, so callers read and write the same slots.
    */
   static String[] getUrls(ScoreUploader uploader)
   {
      return uploader.urls;
   }

   static short[] getKinds(ScoreUploader uploader)
   {
      return uploader.kinds;
   }

   static HttpConnection setConnection(ScoreUploader uploader, HttpConnection connection)
   {
      uploader.connection = connection;
      return uploader.connection;
   }

   static HttpConnection getConnection(ScoreUploader uploader)
   {
      return uploader.connection;
   }

   static boolean isStopped(ScoreUploader uploader)
   {
      return uploader.stopped;
   }

   /**
    * Resets stopped and returns false, whatever value is passed.
    */
   static boolean clearStopped(ScoreUploader uploader, boolean value)
   {
      uploader.stopped = false;
      return false;
   }

   static InputStream setStream(ScoreUploader uploader, InputStream stream)
   {
      uploader.stream = stream;
      return uploader.stream;
   }

   static InputStream getStream(ScoreUploader uploader)
   {
      return uploader.stream;
   }

   /**
    * Only mode 0 results are shown in the owner's message box; mode 1 results are not shown.
    */
   static void finishWith(ScoreUploader uploader, String result)
   {
      String text = result;
      ScoreUploader current = uploader;
      if (current.modes[0] != 1)
         current.owner.messageBox.show(text);
      // Screen id 9 is taken to be the StoreScreen, so the cast runs only then; a mode 0 request
      // also gets onResponse with its kind.
      if (Core.Display.instance.screen.screenId == 9)
      {
         StoreScreen storeScreen = (StoreScreen)Core.Display.instance.screen;
         if (current.modes[0] == 0)
            storeScreen.onResponse(current.kinds[0], null);
      }
      current.running = false;
      current.stopped = false;
   }

   static short getMode(ScoreUploader uploader)
   {
      return uploader.modes[0];
   }

   static short[] getModes(ScoreUploader uploader)
   {
      return uploader.modes;
   }
}
