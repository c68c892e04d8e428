/*
 * Draws non-negative integers from a strip image of ten equal-width digit cells. loadResources
 * must run before drawNumber: it loads the strip and measures one cell, and it also sets
 * Config.smsSyntax, which ActivationScreen appends to its activation SMS. releaseImages drops the
 * strip.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NumberRenderer
{
   private static Image numbersImage = null;
   private static byte digitHeight = 0;
   private static byte digitWidth = 0;

   public static void loadResources()
   {
      try
      {
         digitHeight = (byte)(numbersImage = Image.createImage("/numbers1.png")).getHeight();
         // The strip holds ten equal cells, so digit d starts at d * digitWidth; a 100 px wide
         // image gives 10 px cells.
         digitWidth = (byte)(numbersImage.getWidth() / 10);
      }
      catch (IOException imageError)
      {
         imageError.printStackTrace();
      }
      try
      {
         // Config.smsSyntax is produced by running a fixed ASCII string through Core.Decoder and
         // reading the result as UTF-8.
         Config.smsSyntax = new String(new Core.Decoder().decode("AAAABieigz5om+mD".getBytes("UTF-8")), "UTF-8");
      }
      catch (UnsupportedEncodingException encodingError)
      {
         encodingError.printStackTrace();
      }
   }

   public static void releaseImages()
   {
      // Only the strip is dropped; drawNumber must not run again until loadResources reloads it.
      numbersImage = null;
   }

   public static void drawNumber(Graphics graphics, int value, int x, int y, int anchor, boolean flag)
   {
      // Negative values are drawn as 0.
      if (value < 0)
         value = 0;
      String text = new StringBuffer().append(String.valueOf(value)).append("").toString();
      int start = 0;
      // y is the vertical centre of the digits; anchor 20 (TOP|LEFT) places each cell by its
      // top-left corner.
      int top = y - digitHeight / 2;
      if (value < 0)
         graphics.drawRegion(numbersImage, 12 * digitWidth, 0, digitWidth, digitHeight, 0, x, top, 20);
      int length = text.length();
      if (value < 0)
         start = 1;
      // Digits run left to right from x; 305 draws '3' at x, '0' at x + digitWidth and '5' at x +
      // 2 * digitWidth, each cut from cell charAt - '0'.
      for (int index = start; index < length; index++)
         graphics.drawRegion(numbersImage, (text.charAt(index) - '0') * digitWidth, 0, digitWidth, digitHeight, 0, x + digitWidth * index, top, 20);
   }
}
