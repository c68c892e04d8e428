/*
 * Shows a screen that asks the player to confirm sending an SMS that unlocks the current level,
 * then reports the outcome. load reads the saved values, loads the two button images and takes the
 * SMS prefix and code from the code.dat resource. Key 20 sends the SMS through Core.Network with a
 * success command and a failure command. Success calls showResult, which sets state 1; failure
 * calls showError, which sets state 2; both start a 50-tick timer that update counts down. When
 * the success timer ends, the level's flag is saved and the game scene resumes; when the failure
 * timer ends, the screen switches to screen 2.
 */
package unnamed;

import Core.GMain;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActivationScreen extends Core.BaseScreen
{
   private Image checkImage = null;
   private Image cancelImage = null;
   private String[] promptLines;
   private String[] messageLines;
   /**
    * Starts from the panel bounds; layout then replaces it with a value taken from the display
    * height.
    */
   private int startY = this.panelY + this.panelHeight - 30;
   /**
    * 0 shows the prompt, 1 shows the success message, 2 shows the failure message.
    */
   private int state;
   /**
    * Seven saved ints, read in load and written back unchanged in update.
    */
   private int[] counts = new int[7];
   /**
    * One int per level plus one; update sets entry level-1 to 1 on a successful activation.
    */
   private int[] flags = new int[GameSession.levelCount + 1];
   private int textY;
   private String prefix;
   private String code;
   /**
    * Ticks left before a shown message ends; 0 means no message is running.
    */
   private int timer = 0;
   private String message = "";
   private int levelReached = 0;

   public final void load()
   {
      Core.SaveData saveData = Core.Display.instance.saveData;
      if (saveData.open(false))
      {
         saveData.rewind();
         // The read order must match the write order in update: seven counts, then the flags, then
         // levelReached.
         for (int i = 0; i < 7; this.counts[(i++)] = saveData.readInt());
         for (int i = 0; i < this.flags.length; this.flags[(i++)] = saveData.readInt());
         this.levelReached = saveData.readInt();
      }
      try
      {
         this.cancelImage = Image.createImage("/bt_cancel.png");
         this.checkImage = Image.createImage("/bt_check.png");
      }
      catch (IOException imageError)
      {
         imageError.printStackTrace();
      }
      // Starts at the prompt with no message timer running.
      this.state = 0;
      this.timer = 0;
      try
      {
         // code.dat: the part after ':' is split at '#' into the SMS prefix and the target code.
         String text = "";
         InputStream in = GMain.gMidlet.getClass().getResourceAsStream("/code.dat");
         for (int ch; (ch = in.read()) != -1; )
         {
            // Line feeds, carriage returns and tabs are dropped, so a file split over several
            // lines still yields one prefix and one code.
            if ((ch != 10) && (ch != 13) && (ch != 9))
               text = new StringBuffer().append(text).append((char)ch).toString();
         }
         in.close();
         text = text.trim();
         String[] parts = StringUtil.split(text, ":");
         // When the split gives at least two parts, the second is used; otherwise the whole text
         // is parsed.
         if (parts.length >= 2)
            text = parts[1];
         int separator;
         // For "AB#123" the prefix is "AB" and the code is "123". A '#' at index 0, a '#' as the
         // last character, or no '#' at all leaves the code empty, and handleKey then reports a
         // failed send.
         if ((separator = text.indexOf('#')) > 0)
         {
            if (separator < text.length() - 1)
            {
               this.prefix = text.substring(0, separator).trim();
               this.code = text.substring(separator + 1).trim();
            }
            else
            {
               this.code = "";
               this.prefix = "";
            }
         }
         else
         {
            this.code = "";
            this.prefix = "";
         }
      }
      catch (IOException readError)
      {
         // On a read error the prefix falls back to "UN".
         this.prefix = "UN";
         readError.printStackTrace();
      }
      this.textY = this.startY;
      this.promptLines = new String[4];
      this.promptLines = Core.Display.instance.font.wrapText("Bạn có đồng ý gửi SMS để kích hoạt level này?", 150);
      // Sound stays stopped while this screen is shown; key 19 plays it again on close.
      this.sound.stop();
      // Sets startY for the current display; paint starts the text there each frame.
      layout();
   }

   public final void layout()
   {
      this.startY = (Core.Display.height / 2 - 20);
   }

   public final void unload()
   {
      this.checkImage = null;
      this.cancelImage = null;
      this.counts = null;
      this.flags = null;
   }

   public final void paint(Graphics graphics)
   {
      drawFrame(graphics);
      if (this.state == 0)
      {
         this.textY = this.startY;
         for (int i = 0; i < this.promptLines.length; i++)
         {
            // Lines are drawn only between 20 px below the panel top and 40 px above its bottom,
            // so extra wrapped lines are clipped.
            if ((this.textY > this.panelY + 20) && (this.textY < this.panelY + this.panelHeight - 40))
               drawText(graphics, this.promptLines[i], this.panelX + (this.panelWidth >> 1), this.textY + 2, 2, 0);
            this.textY += Core.Display.instance.font.height;
         }
         // Anchor 36 is BOTTOM|LEFT and anchor 40 is BOTTOM|RIGHT, so cancel sits in the
         // lower-left corner and check in the lower-right, each 10 px from the edges.
         graphics.drawImage(this.cancelImage, 10, Core.Display.height - 10, 36);
         graphics.drawImage(this.checkImage, Core.Display.width - 10, Core.Display.height - 10, 40);
      }
      else
      {
         // Blinks the message by skipping every tenth frame.
         if (this.timer % 10 != 0)
         {
            this.textY = this.startY;
            for (int j = 0; j < this.messageLines.length; j++)
            {
               if ((this.textY > this.panelY + 20) && (this.textY < this.panelY + this.panelHeight - 40))
                  drawText(graphics, this.messageLines[j], this.panelX + (this.panelWidth >> 1), this.textY + 2, 2, 0);
               this.textY += Core.Display.instance.font.height;
            }
         }
      }
   }

   public final void update()
   {
      // Success message: once its 50 ticks run out, the activation is stored and the game
      // continues.
      if ((this.timer > 0) && (this.state == 1))
      {
         this.timer -= 1;
         if (this.timer <= 0)
         {
            this.state = 0;
            Core.SaveData saveData = Core.Display.instance.saveData;
            if (saveData.open(true))
            {
               // size is 1 plus 4 for each count and flag; with 10 levels there are 11 flags, so
               // size = 1 + 28 + 44 = 73.
               int size = 1;
               for (int j = 0; j < this.counts.length; j++)
                  size += 4;
               for (int k = 0; k < this.flags.length; k++)
                  size += 4;
               saveData.writeHeader(size, (byte)7);
               // GameSession.level is 1-based. The flag is set before the writes so that the saved
               // data includes it.
               this.flags[GameSession.level - 1] = 1;
               for (int j = 0; j < this.counts.length; j++)
                  saveData.writeInt(this.counts[j]);
               for (int k = 0; k < this.flags.length; k++)
                  saveData.writeInt(this.flags[k]);
               saveData.writeInt(this.levelReached);
               saveData.close();
            }
            // The cast below assumes that the screen current after changeScreen is a GameScene.
            changeScreen((short)14);
            ((GameScene)Core.Display.instance.screen).setState((short)24);
         }
      }
      // Failure message: once its 50 ticks run out, the screen goes to screen 2.
      if ((this.state == 2) && (this.timer > 0))
      {
         this.timer -= 1;
         if (this.timer <= 0)
            changeScreen((short)2);
      }
   }

   public final void handleKey(int key)
   {
      // '\023' is 19 (cancel) and '\024' is 20 (confirm); handlePointer maps the two soft-key
      // areas onto these keys.
      switch (key)
      {
      case '\023':
         close();
         this.sound.play();
         break;
      case '\024':
         if (this.code.length() == 0)
         {
            showMessage("Gửi kích hoạt không thành công");
         }
         else
         {
            String smsPrefix = this.prefix;
            String syntax = Config.smsSyntax;
            // The message text is the prefix, a space, Config.smsSyntax (set in
            // NumberRenderer.loadResources) and a trailing space; the code goes as the second
            // argument. The outcome arrives through one of the two commands.
            Core.Network.sendSms(new StringBuffer().append(smsPrefix).append(" ").append(syntax).append(" ").toString(), this.code, new ActivationSuccessCallback(this), new ActivationFailedCallback(this));
         }
         break;
      }
   }

   public final void updateSoftKeys()
   {
      // Area 4 is the lower-left 70x40 box under the cancel image and area 3 the lower-right box
      // under the check image.
      Core.SoftKeyPainter.addArea(4, 0, Core.Display.height - 40, 70, 40);
      Core.SoftKeyPainter.addArea(3, Core.Display.width - 70, Core.Display.height - 40, 70, 40);
   }

   public final void handlePointer(int button, int x, int y)
   {
      if (button == 4)
         handleKey(19);
      else if (button == 3)
         handleKey(20);
   }

   /**
    * Failure display: the text is wrapped at width 120, and state 2 makes update leave for screen
    * 2 after 50 ticks.
    */
   private void showMessage(String text)
   {
      this.message = text;
      this.messageLines = new String[2];
      this.messageLines = Core.Display.instance.font.wrapText(this.message, 120);
      this.state = 2;
      this.timer = 50;
   }

   /**
    * Success display for the callback command: the text is wrapped narrower, at 100, and state 1
    * makes update save the activation after 50 ticks.
    */
   static void showResult(ActivationScreen screen, String text)
   {
      String result = text;
      ActivationScreen target = screen;
      target.message = result;
      target.messageLines = new String[2];
      target.messageLines = Core.Display.instance.font.wrapText(target.message, 100);
      target.timer = 50;
      target.state = 1;
   }

   /**
    * Gives the failure command access to the private showMessage.
    */
   static void showError(ActivationScreen screen, String text)
   {
      screen.showMessage(text);
   }
}
