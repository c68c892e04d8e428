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
   private int startY = this.areaY + this.areaHeight - 30;
   private int state;
   private int[] counts = new int[7];
   private int[] flags = new int[GameSession.levelCount + 1];
   private int textY;
   private String prefix;
   private String code;
   private int timer = 0;
   private String message = "";

   public final void initialize()
   {
      Core.SaveData saveData = Core.Display.game.saveData;
      if (saveData.open(false))
      {
         saveData.rewind();
         for (int i = 0; i < 7; this.counts[(i++)] = saveData.readInt());
         for (int i = 0; i < this.flags.length; this.flags[(i++)] = saveData.readInt());
         saveData.readInt();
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
      this.state = 0;
      this.timer = 0;
      try
      {
         // code.dat: the part after ':' is split at '#' into the SMS prefix and the target code.
         String text = "";
         InputStream in = GMain.gMidlet.getClass().getResourceAsStream("/code.dat");
         for (int ch; (ch = in.read()) != -1; )
         {
            if ((ch != 10) && (ch != 13) && (ch != 9))
               text = new StringBuffer().append(text).append((char)ch).toString();
         }
         in.close();
         text = text.trim();
         String[] parts = StringUtil.split(text, ":");
         if (parts.length >= 2)
            text = parts[1];
         int separator;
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
         this.prefix = "UN";
         readError.printStackTrace();
      }
      this.textY = this.startY;
      this.promptLines = new String[4];
      this.promptLines = Core.Display.game.fontMetrics.wrap("Bạn có đồng ý gửi SMS để kích hoạt level này?", 150);
      this.sender.stop();
      updateLayout();
   }

   public final void updateLayout()
   {
      this.startY = (Core.Display.height / 2 - 20);
   }

   public final void releaseImages()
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
            if ((this.textY > this.areaY + 20) && (this.textY < this.areaY + this.areaHeight - 40))
               drawText(graphics, this.promptLines[i], this.areaX + (this.areaWidth >> 1), this.textY + 2, 2, 0);
            this.textY += Core.Display.game.fontMetrics.height;
         }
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
               if ((this.textY > this.areaY + 20) && (this.textY < this.areaY + this.areaHeight - 40))
                  drawText(graphics, this.messageLines[j], this.areaX + (this.areaWidth >> 1), this.textY + 2, 2, 0);
               this.textY += Core.Display.game.fontMetrics.height;
            }
         }
      }
   }

   public final void tick()
   {
      if ((this.timer > 0) && (this.state == 1))
      {
         this.timer -= 1;
         if (this.timer <= 0)
         {
            this.state = 0;
            Core.SaveData saveData = Core.Display.game.saveData;
            if (saveData.open(true))
            {
               int size = 1;
               for (int j = 0; j < this.counts.length; j++)
                  size += 4;
               for (int k = 0; k < this.flags.length; k++)
                  size += 4;
               saveData.writeHeader(size, (byte)7);
               saveData.writeInt(0);
               saveData.close();
            }
            navigate((short)14);
            ((GameplayScreen)Core.Display.game.screen).showScreen((short)24, 0);
         }
      }
      if ((this.state == 2) && (this.timer > 0))
      {
         this.timer -= 1;
         if (this.timer <= 0)
            navigate((short)2);
      }
   }

   public final void handleKey(int key)
   {
      switch (key)
      {
      case '\023':
         onOk();
         this.sender.send();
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
            Core.Network.sendMessage(new StringBuffer().append(smsPrefix).append(" ").append(syntax).append(" ").toString(), this.code, new ActivationSuccessCallback(this), new ActivationFailedCallback(this));
         }
         break;
      }
   }

   public final void updateSoftKeys()
   {
      Core.SoftKeyPainter.draw(4, 0, Core.Display.height - 40, 70, 40);
      Core.SoftKeyPainter.draw(3, Core.Display.width - 70, Core.Display.height - 40, 70, 40);
   }

   public final void onKeyPressed(int button, int x, int y)
   {
      if (button == 4)
         handleKey(19);
      else if (button == 3)
         handleKey(20);
   }

   private void showMessage(String text)
   {
      this.message = text;
      this.messageLines = new String[2];
      this.messageLines = Core.Display.game.fontMetrics.wrap(this.message, 120);
      this.state = 2;
      this.timer = 50;
   }

   static void showResult(ActivationScreen screen, String text)
   {
      String result = text;
      ActivationScreen target = screen;
      target.message = result;
      target.messageLines = new String[2];
      target.messageLines = Core.Display.game.fontMetrics.wrap(target.message, 100);
      target.timer = 50;
      target.state = 1;
   }

   static void showError(ActivationScreen screen, String text)
   {
      screen.showMessage(text);
   }
}
