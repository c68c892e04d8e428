/*
 * Moves and animates the player for GameScene: it rises every live tick and moves sideways
 * according to its state. handleInput and handleKey start an attack in a direction and switch to
 * the jump state. bounce then moves the player in an arc across the screen until it lands at the
 * far edge. update applies the level's climb speed and then the current state's motion: swing
 * sweeps, dive zig-zags, bounce arcs or spin sways. A nonzero timer ends those states. startDying
 * begins a 30-tick countdown to dead, after which update sinks the player and sets GameScene's
 * revive fields.
 */
package unnamed;

public final class Player
{
   /**
    * Kept between 25 and width - bodyWidth by the swing and dive states.
    */
   public int posX;
   /**
    * Falls each live tick, so the player climbs; subtracting GameScene.cameraY gives the screen y.
    */
   public int posY;
   /**
    * Also the per-tick sideways step in the swing state.
    */
   int speedUp;
   /**
    * Climb per tick, chosen from the level in update; once dead it is the sinking speed instead.
    */
   private int speedStep;
   int offsetX;
   int offsetY;
   /**
    * bodyWidth and bodyHeight are set per state in setState; the sweeps use bodyWidth for the
    * right bound.
    */
   int bodyWidth;
   int bodyHeight;
   public int state;
   /**
    * Counts down 30 ticks while dying, then counts up to 30 repeatedly while dead.
    */
   private int deadTimer;
   /**
    * Countdown for the timed states and for the shield; 0 means no countdown.
    */
   int timer;
   int phase;
   int counter;
   int hitFrame;
   boolean dead;
   /**
    * True while the swing sweep runs against direction.
    */
   private boolean reverse;
   /**
    * Only ever 0 or GameConstants.DIR_RIGHT; key 18 toggles between the two.
    */
   int direction;
   Animator animator;
   /**
    * Set to 30 when a timed state ends; startDying does nothing while it is above 0.
    */
   int invincibleTimer = 0;
   boolean shielded;
   int counterMax;
   /**
    * True from the start of a jump until bounce lands at an edge; it blocks new jumps.
    */
   private boolean attacking = false;
   /**
    * targetInit makes targetDistance be computed once per attack.
    */
   private boolean targetInit = false;
   private int targetDistance = 0;
   /**
    * bounceCount counts ticks up while rising and back down while falling; bounceMax keeps the
    * peak.
    */
   private int bounceCount = 0;
   private int bounceMax = 0;
   private int angle = 0;
   /**
    * Sideways sway in the spin state, 30 * sin(angle), so it lies between -30 and 30.
    */
   double waveOffset = 0.0D;
   /**
    * movingLeft and movingRight hold the spin state's drift direction; with both false, update
    * picks one from targetDistance.
    */
   private boolean movingLeft;
   private boolean movingRight;
   int hits = 0;
   int score = 0;
   int effectFrame = 0;

   public Player()
   {
      this.animator = new Animator();
      this.posX = 25;
      // Starts 200 px below the bottom edge of the display.
      this.posY = (Core.Display.height + 200);
      this.speedUp = 5;
      this.speedStep = 5;
      this.offsetX = 0;
      this.offsetY = 0;
      this.bodyWidth = 30;
      this.bodyHeight = 30;
      this.state = 0;
      this.deadTimer = 0;
      this.timer = 0;
      this.phase = 0;
      this.counter = 0;
      this.dead = false;
      this.reverse = false;
      this.direction = 0;
      setState(0);
      this.invincibleTimer = 0;
      this.shielded = false;
   }

   /**
    * Unlike the constructor, reset leaves posY, shielded, invincibleTimer and the attack fields
    * unchanged.
    */
   public final void reset()
   {
      this.posX = 25;
      this.speedUp = 5;
      this.speedStep = 5;
      this.offsetX = 0;
      this.offsetY = 0;
      this.bodyWidth = 30;
      this.bodyHeight = 30;
      this.state = 0;
      this.deadTimer = 0;
      this.timer = 0;
      this.phase = 0;
      this.counter = 0;
      this.dead = false;
      this.reverse = false;
      this.direction = 0;
      setState(0);
   }

   public final void setState(int newState)
   {
      // GameScene draws a state's effects from speedUp and effectFrame as frame numbers: a new state starts at the first
      this.speedUp = 0;
      this.effectFrame = 0;
      // Each case starts that state's frames from Animations.playerFrames[newState] and sets the
      // body size. A value above 5 changes only speedUp and effectFrame and keeps the old state.
      switch (newState)
      {
      case 0:
         this.animator.play(Animations.playerFrames[0], 0, 3, 5);
         this.state = newState;
         this.bodyWidth = 30;
         this.bodyHeight = 30;
         break;
      case 1:
         this.animator.play(Animations.playerFrames[1], 0, 5, 5);
         this.state = newState;
         this.bodyWidth = 30;
         this.bodyHeight = 30;
         break;
      case 2:
         this.animator.play(Animations.playerFrames[2], 0, 7, 5);
         this.state = newState;
         this.bodyWidth = 80;
         this.bodyHeight = 50;
         break;
      case 3:
         this.animator.play(Animations.playerFrames[3], 0, 3, 5);
         this.state = newState;
         this.bodyWidth = 105;
         this.bodyHeight = 95;
         break;
      case 4:
         this.animator.play(Animations.playerFrames[4], 0, 4, 5);
         this.state = newState;
         this.bodyWidth = 110;
         this.bodyHeight = 110;
         break;
      case 5:
         this.animator.play(Animations.playerFrames[5], 0, 4, 5);
         this.state = newState;
         this.bodyWidth = 100;
         this.bodyHeight = 100;
      }
   }

   public final void handleInput()
   {
      // While key 12 or 13 is held, no attack starts in this tick.
      if ((Core.KeyState.isPressed((short)12)) || (Core.KeyState.isPressed((short)13)))
         return;
      // Key 15 attacks to the right, 14 to the left and 18 reverses the current direction; each is
      // ignored while dying or mid-attack.
      if (Core.KeyState.isPressed((short)15))
      {
         if ((this.state == GameConstants.STATE_DYING) || (this.attacking))
            return;
         if (Core.Display.platformId != 51)
            Core.SoundPlayer.instance.play(2);
         this.attacking = true;
         this.direction = GameConstants.DIR_RIGHT;
      }
      else if (Core.KeyState.isPressed((short)14))
      {
         if ((this.state == GameConstants.STATE_DYING) || (this.attacking))
            return;
         if (Core.Display.platformId != 51)
            Core.SoundPlayer.instance.play(2);
         this.attacking = true;
         this.direction = 0;
      }
      else
      {
         if (!Core.KeyState.isPressed((short)18))
            return;
         if ((this.state == GameConstants.STATE_DYING) || (this.attacking))
            return;
         if (Core.Display.platformId != 51)
            Core.SoundPlayer.instance.play(2);
         this.attacking = true;
         if (this.direction == GameConstants.DIR_RIGHT)
            this.direction = 0;
         else
            this.direction = GameConstants.DIR_RIGHT;
      }
      // Reached only after one of the three keys has started an attack.
      setState(GameConstants.STATE_JUMP);
   }

   public final void handleKey(int key)
   {
      // Keys 2 and 3 work like 15 and 14 in handleInput, but the sound is also skipped on platform
      // 48; keys 0 and 1 do nothing.
      if ((key == 0) || (key == 1))
         return;
      if (key == 2)
      {
         if ((this.state == GameConstants.STATE_DYING) || (this.attacking))
            return;
         if ((Core.Display.platformId != 51) && (Core.Display.platformId != 48))
            Core.SoundPlayer.instance.play(2);
         this.attacking = true;
         this.direction = GameConstants.DIR_RIGHT;
         setState(GameConstants.STATE_JUMP);
      }
      else if (key == 3)
      {
         if ((this.state == GameConstants.STATE_DYING) || (this.attacking))
            return;
         if ((Core.Display.platformId != 51) && (Core.Display.platformId != 48))
            Core.SoundPlayer.instance.play(2);
         this.attacking = true;
         this.direction = 0;
         setState(GameConstants.STATE_JUMP);
      }
   }

   // Moves across the screen: rises until the middle, then sinks back down.
   private void bounce()
   {
      // Measured once per attack from the start position: posX 25 on a 240 px display gives |25 -
      // 240 - 60| = 275.
      if (!this.targetInit)
      {
         this.targetDistance = Math.abs(this.posX - Core.Display.width - 60);
         this.targetInit = true;
      }
      if (this.direction == GameConstants.DIR_RIGHT)
      {
         this.posX += 10;
         // Rising: each tick moves 10 px across and 5 px up until x passes width/2 - 10, and
         // bounceCount counts these ticks.
         if (this.posX < Core.Display.width / 2 - 10)
         {
            this.posY -= 5;
            this.bounceCount += 1;
            this.bounceMax = this.bounceCount;
         }
         else if ((this.bounceCount -= 1) < 0)
         {
            setState(0);
            this.posX = (Core.Display.width - 60);
            this.attacking = false;
            this.targetInit = false;
            this.bounceCount = 0;
         }
         else
         {
            this.posY += 5;
            // When GameScene.lastSpawnType is -1, state 0 is set on each tick of the first half of
            // the fall while the arc continues.
            if ((GameScene.lastSpawnType == -1) && (this.bounceCount >= this.bounceMax / 2))
               setState(0);
         }
      }
      else
      {
         this.posX -= 10;
         // The leftward turn point, width/2 - 30, lies 20 px left of the rightward one; the
         // landing spot is x 25.
         if (this.posX > Core.Display.width / 2 - 30)
         {
            this.posY -= 5;
            this.bounceCount += 1;
            this.bounceMax = this.bounceCount;
         }
         else if ((this.bounceCount -= 1) < 0)
         {
            setState(0);
            this.posX = 25;
            this.attacking = false;
            this.targetInit = false;
            this.bounceCount = 0;
         }
         else
         {
            this.posY += 5;
            if ((GameScene.lastSpawnType == -1) && (this.bounceCount >= this.bounceMax / 2))
               setState(0);
         }
      }
   }

   public final void startDying()
   {
      if ((this.dead) || (this.invincibleTimer > 0))
         return;
      if (Core.Display.platformId == 51)
         Core.SoundPlayer.instance.play(5);
      else
         Core.SoundPlayer.instance.play(4);
      this.state = GameConstants.STATE_DYING;
      this.deadTimer = 30;
   }

   public final void update()
   {
      // Live ticks: advance the animation, climb by speedStep, then apply the current state's
      // motion.
      if ((!this.dead) && (this.state != GameConstants.STATE_DYING))
      {
         this.animator.update();
         // Levels 1-3 climb 4 px per tick, 4-7 climb 5, 8-12 climb 6 and 13-15 climb 7; any other
         // level keeps the previous speedStep.
         if ((GameSession.level >= 1) && (GameSession.level <= 3))
            this.speedStep = 4;
         else if ((GameSession.level > 3) && (GameSession.level <= 5))
            this.speedStep = 5;
         else if ((GameSession.level > 5) && (GameSession.level <= 7))
            this.speedStep = 5;
         else if ((GameSession.level > 7) && (GameSession.level <= 10))
            this.speedStep = 6;
         else if ((GameSession.level > 10) && (GameSession.level <= 12))
            this.speedStep = 6;
         else if ((GameSession.level > 12) && (GameSession.level <= 15))
            this.speedStep = 7;
         this.posY -= this.speedStep;
         if (this.state == GameConstants.STATE_SWING)
         {
            if (this.direction == GameConstants.DIR_RIGHT)
            {
               // An extra 4 px climb while the player is below mid-screen pulls it back up toward
               // the middle.
               if (this.posY - GameScene.cameraY > Core.Display.height / 2)
                  this.posY -= 4;
               // Sweeps between x 25 and width - bodyWidth, flipping reverse at each end; a swing
               // facing left starts leftward.
               if (!this.reverse)
               {
                  this.posX += this.speedUp;
                  if (this.posX >= Core.Display.width - this.bodyWidth)
                     this.reverse = true;
               }
               else
               {
                  this.posX -= this.speedUp;
                  if (this.posX <= 25)
                     this.reverse = false;
               }
            }
            else if (!this.reverse)
            {
               this.posX -= this.speedUp;
               if (this.posX <= 25)
                  this.reverse = true;
            }
            else
            {
               this.posX += this.speedUp;
               if (this.posX >= Core.Display.width - this.bodyWidth)
                  this.reverse = false;
            }
            // A nonzero timer that reaches 0 ends the state: back to state 0 with 30 ticks of
            // invincibility.
            if ((this.timer != 0) && (--this.timer <= 0))
            {
               this.timer = 0;
               setState(0);
               this.invincibleTimer = 30;
            }
         }
         else if (this.state == GameConstants.STATE_DIVE)
         {
            // Dive moves 10 px across and 2 px extra up per tick, and is clamped and turned around
            // at either edge.
            if (this.direction == GameConstants.DIR_RIGHT)
            {
               this.posX += 10;
               this.posY -= 2;
               if (this.posX >= Core.Display.width - this.bodyWidth)
               {
                  this.posX = (Core.Display.width - this.bodyWidth);
                  this.direction = 0;
               }
            }
            else
            {
               this.posX -= 10;
               this.posY -= 2;
               if (this.posX <= 25)
               {
                  this.posX = 25;
                  this.direction = GameConstants.DIR_RIGHT;
               }
            }
            if ((this.timer != 0) && (--this.timer <= 0))
            {
               this.timer = 0;
               setState(0);
               this.invincibleTimer = 30;
            }
         }
         else if (this.state == GameConstants.STATE_BOUNCE)
         {
            if (this.attacking)
               bounce();
            // Timer expiry ends a bounce without invincibility.
            if ((this.timer != 0) && (--this.timer <= 0))
            {
               this.timer = 0;
               setState(0);
            }
         }
         else if (this.state == GameConstants.STATE_SPIN)
         {
            if (this.posY - GameScene.cameraY > Core.Display.height / 2)
               this.posY -= 4;
            // angle grows 10 degrees per tick, so waveOffset completes one sine cycle every 36
            // ticks.
            this.angle += 10;
            this.waveOffset = (30.0D * Math.sin(Math.toRadians(this.angle)));
            // The first drift goes right when posX is below targetDistance / 2 (137 for the 275 in
            // bounce), otherwise left.
            if ((!this.movingLeft) && (!this.movingRight))
               if (this.posX < this.targetDistance / 2)
                  this.movingRight = true;
               else
                  this.movingLeft = true;
            // Drifts 2 px per tick between 0 and width - 100, turning at each bound.
            if (this.movingRight)
               if (this.posX <= Core.Display.width - 100)
                  this.posX += 2;
               else
               {
                  this.movingRight = false;
                  this.movingLeft = true;
                  this.posX -= 2;
               }
            else if (this.posX >= 0)
               this.posX -= 2;
            else
            {
               this.movingRight = true;
               this.movingLeft = false;
               this.posX += 2;
            }
            if ((this.timer != 0) && (--this.timer <= 0))
            {
               this.timer = 0;
               this.angle = 0;
               this.waveOffset = 0.0D;
               setState(0);
               this.invincibleTimer = 30;
            }
         }
         else if (this.attacking)
            bounce();
         // shielded uses the same timer, so in a timed state with a shield both checks decrement
         // that one value.
         if ((this.shielded) && (this.timer != 0) && (--this.timer <= 0))
         {
            this.timer = 0;
            this.shielded = false;
            return;
         }
      }
      else if (this.dead)
      {
         // Dead: sinks by speedStep, and every 30 ticks raises GameScene's revive tier if
         // reviveShown is still false.
         this.posY += this.speedStep;
         this.deadTimer += 1;
         if (this.deadTimer >= 30)
         {
            this.deadTimer = 0;
            if (!GameScene.reviveShown)
            {
               GameScene.reviveTier += 1;
               GameScene.reviveShown = true;
               GameScene.reviveImagesLoaded = false;
               return;
            }
         }
      }
      else if ((this.state == GameConstants.STATE_DYING) && (this.deadTimer != 0) && (--this.deadTimer <= 0))
         this.dead = true;
   }
}
