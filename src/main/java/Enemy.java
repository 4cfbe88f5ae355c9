/*
 * Animates and moves one fighter sprite for a MIDP game: kind 0 is driven by key flags, and
 * enemies of kind 1 to 3 are steered by updateFrame. runAction is the core state machine. It maps
 * GameCanvas key flags to action codes and moves the sprite through standing, walking or jumping,
 * ducking, falling, attacking and dying. Each step is tested against static collision boxes, which
 * loadLayout must build first. updateFrame (against the player's x) and updateAI (against another
 * Enemy) decide each tick by feeding synthetic key flags into runAction. hit and strike take
 * damage, draw GameScreen's impact sprite and call onDefeat at 0 health, after which the death
 * frames play, the sprite blinks, and enemies respawn while adding to GameScreen.bombCharge.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/** Fighter sprite: kind > 0 selects an AI-driven enemy type, kind 0 uses the shared combo and finisher logic. */
public final class Enemy extends Sprite {
	public static int enemySide;           // side of the enemy in contact (1 right, -1 left), read by actionFromFlags
	/**
	 * Values written here: 0 none, 1 plain or falling attack, 2 for a side attack toward the
	 * facing direction and -1 for one away from it, 3 for the low or upward attack, 4 for the
	 * special throw and 5 for the finisher. strike picks enemy damage from it.
	 */
	public static int attackState;          // attack type currently being played
	
	/**
	 * Shared by all instances, like enemySide and attackState.
	 */
	public static boolean attackLanded;
	/**
	 * This class only ever clears it: in onDefeat and whenever an attack sequence wraps back to
	 * frame 0.
	 */
	public boolean strikeHandled;
	/**
	 * Starts at 50 and is reset to 50 by respawn. hit, strike and approachTarget subtract from it,
	 * and hit and strike clamp it at 0 and call onDefeat.
	 */
	public int health;            // hp
	/**
	 * Values used: 0 standing, 1 walking or jumping, 2 ducking, 4 falling, 5 dying, 6 attacking.
	 * runAction and the AI methods branch on these.
	 */
	public int state;              // AI state
	public boolean facingRight;
	/**
	 * Set only for kind 0 when an attack starts in state 4. While it is set, state 6 applies
	 * gravity instead of advancing the attack frames.
	 */
	private boolean fallingAttack;       // airborne after an attack launched from a fall
	private boolean rising;       // rising part of a jump
	/**
	 * Set on entering a duck. hit ignores enemies of kind above 0 while it is true, and shoot
	 * lowers an enemy's shot with it.
	 */
	public boolean ducking;
	public boolean bombed;
	/**
	 * Starts at 5. A kind-0 special throw (shotType 1) spends one, and playAttackFrames offers the
	 * special only while it is above 0.
	 */
	public int lives;
	public boolean appeared;
	private int riseStep;          // index into riseOffsets while rising
	/**
	 * walk uses only the first five entries, so a full rise lifts the sprite 10+10+8+6+4 = 38 px
	 * over five ticks.
	 */
	private int[] riseOffsets;     // upward movement per rising step
	private int stepIndex;         // index into stepSizes
	/**
	 * The last entry is the top speed. A held direction climbs one entry per tick and is clamped
	 * there.
	 */
	private int[] stepSizes;       // horizontal movement per step
	/**
	 * Raised by 2 before each falling move, so a fall drops 2, 4, 6, 8 px on successive ticks, 20
	 * px after four.
	 */
	private int fallSpeed;         // current downward speed while falling
	
	
	/**
	 * findObstacle tests only the middle half of this width, while collidesWith uses the full
	 * frame.
	 */
	public int frameWidth;
	public int frameHeight;
	
	public int kind;
	/**
	 * 1 for the special throw, 2 for the finisher. Kind-0 shoot charges a life only for 1.
	 */
	public int shotType;
	/**
	 * On stage 3 this keeps the sprite standing when no box lies beneath it, both at the start of
	 * a fall and during one.
	 */
	public boolean onSlider;
	// collision boxes of the current level
	private static int[] boxX;
	/**
	 * boxX, boxY, boxW and boxH are parallel arrays: box i spans boxX[i] to boxX[i]+boxW[i] across
	 * and boxY[i] to boxY[i]+boxH[i] down. They are static, so loadLayout on any instance changes
	 * them for all, and it must run before anything calls findObstacle.
	 */
	private static int[] boxY;
	private static int[] boxW;
	private static int[] boxH;
	
	/**
	 * Start point of the current shot. This class sets it and resets shotDistance to 0 but does
	 * not advance it.
	 */
	public int shotX;
	public int shotY;
	public int shotDistance;
	/**
	 * For kind 0, a new shot only starts while this is false. Enemy shots restart even when it is
	 * true.
	 */
	public boolean shotActive;
	
	
	/**
	 * Direction of travel, copied from facingRight when the shot starts.
	 */
	public boolean shotRight;
	/**
	 * The kind-0 special throw needs this, lives above 0, a stage before GameScreen.LAST_STAGE,
	 * and a state other than practice.
	 */
	public boolean canSpecial;
	/**
	 * Frame sequences: each entry is a sprite frame index shown for one nextFrame call, so
	 * repeated entries hold an image longer.
	 */
	private int idleFrames[];
	private int deathFrames[];
	private int moveFrames[];
	private int attackFrames[];
	private int duckFrames[];
	private int fallFrames[];
	private int riseFrames[];	
	private int throwFrames[];
	/**
	 * Counts death blink ticks, and the sprite is visible on odd counts. runAction stops at 15,
	 * updateFrame respawns after 10, and updateAI keeps the sprite visible after 15.
	 */
	private int blinkCount;
	
	/**
	 * frameWidth and frameHeight are both the Sprite frame size and the basis for collision boxes
	 * and shot positions. kind picks the animation tables and which AI applies.
	 */
	public Enemy(Image image, int frameWidth, int frameHeight, int kind) {
		super(image, frameWidth, frameHeight);
		health = 50;
		riseStep = 0;
		riseOffsets = new int[]{ 10, 10, 8, 6, 4, 3, 1 };
		stepIndex = 0;
		stepSizes = new int[]{ 0, 1, 3, 6 };
		fallSpeed = 0;
		lives = 5;
	
		canSpecial = true;
		facingRight = true;
		state = 0;
		blinkCount = 0;
		
		 idleFrames = new int[]{ 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 1, 1, 1   };
		 deathFrames = new int[]{ 31, 31, 32, 32, 33, 33, 33 };
		 moveFrames = new int[]{ 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10  };
		 duckFrames = new int[]{ 2 };
		 fallFrames = new int[]{ 21 };
		 riseFrames = new int[]{ 21 };
		 // 17 entries; updateFrame fires kind 1's shot when this sequence reaches index 13.
		 attackFrames = new int[]{ 13, 13, 14, 14, 15, 15, 15, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16 };
		 // Shared by the special and the finisher throws.
		 throwFrames = new int[]{ 29, 29, 29, 30, 30, 30, 30, 30 };		
		
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.kind = kind;
		this.ducking = false;
		// Must run after kind and the default tables are set, because some kinds write into the
		// one-element fallFrames and duckFrames instead of replacing them.
		initKind();
		
		// Set after initKind so the kind's own idle table is the one shown.
		setFrameSequence(idleFrames);
		// Enemies can be hit by a thrown knife or bomb once they have appeared in view.
		appeared = kind <= 0;
		onSlider = false;
		bombed = false;
	}

	// Replaces the default animation and movement tables for the given kind.
	private void initKind() {
		// Kinds 1 to 4 get their own tables. Kind -10 gets only a new idle table, and other
		// negative kinds get shared idle, move and fall tables. Kind 0 and kinds above 4 keep the
		// constructor defaults. The one-element fall and duck arrays were allocated by this
		// instance's constructor, so writing into them touches no other sprite.
		if (kind > 0) {
		switch(kind) {	
		case 1: {
			idleFrames = new  int[] {
					0, 0,0, 0, 0, 0, 0, 0,0 
			};
			
			fallFrames[0] = 0;
			
			moveFrames = new  int[] {
					5,6,7,8,9,   10,11,12
			};
			
			duckFrames = new int[] {
					1, 1,1, 
					2, 2,2,
					3, 3,3,
					4, 4,4, 4,4,4, 4,4
			};
			
			ducking = false;
			// Five steps, so kind 1 reaches 8 px per tick once its stepIndex climbs to 4.
			stepSizes = new int[] {0,1, 3,  6,8};
			
			}break;
		case 2: {
			idleFrames = new  int[] {
					0, 0,0, 0
			};
			fallFrames[0] = 0;
			
			moveFrames = new  int[] {
					2, 3,4,5,6,7,8,9
			};
			
			duckFrames[0] = 1;
			
		}break;

		case 3: {
			idleFrames = new  int[] {
					0, 0,0
			};
			fallFrames[0] = 0;
			
			moveFrames = new  int[] {
					2, 3, 4,5,6,7
			};
			duckFrames[0] = 1;
			
		}break;
		case 4: {
			idleFrames = new int[] { 0, 0,0, 1,1,1};
			fallFrames[0] = 17;
	        moveFrames = new int[]{ 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8  };
	        duckFrames[0] = 2;
			
		}
		break;
		
		}
		} else if (kind < 0) {
			if (kind == -10) {
				idleFrames = new int[] { 0, 1, 2, 3 };
				// Kind -10 keeps the default fall and move tables.
				return;
			}
			fallFrames[0] = 0;
			idleFrames = new int[] { 3, 3, 3, 4, 4 };
			moveFrames = new int[] { 5, 6, 7, 8, 9 };
		}
	}

	// Builds the collision boxes for the given level layout.
	public final void loadLayout(int idx) {
		
		// Every layout puts walls at indexes 0 and 1 and floors after them. Layouts 2, 4 and any
		// unlisted value share the default case.
		switch(idx) {
		case -1:
			// A screen-sized arena with 12 px walls inset 12 px from each side and a 12 px floor
			// whose top is at y 163.
			boxX = new int[]{
					12, GameScreen.DISPLAY_WIDTH - 12 - 12, 12 
			};
			
			boxY = new int[]{
					 0, 0, 
					163, 
			};

			boxW = new int[]{
					12, 12, GameScreen.DISPLAY_WIDTH 
			};
			
			boxH = new int[]{
					GameScreen.DISPLAY_HEIGHT, GameScreen.DISPLAY_HEIGHT, 12
			};			
			break;
		case 1:
			// The floor top is at DISPLAY_HEIGHT - 20. The left wall is 900 px tall, and the right
			// wall stands at levelWidth.
			boxX = new int[]{
					0,  
					GameScreen.levelWidth,
					12, 
			};
		
			boxY = new int[]{
				0,  
				0,
				GameScreen.DISPLAY_HEIGHT - 24 + 4,
			};
		
			boxW = new int[]{
					12,  
					12, 
					GameScreen.levelWidth,
			};
			
			boxH = new int[]{
					900,
					GameScreen.DISPLAY_HEIGHT,
					12
			};
			break;
		case 3:
			boxX = new int[]{
					0, 
					GameScreen.levelWidth, 
					12, 
					480, 1200, 1936, 2672, 3408
			};
		
			// Floors lie between GameScreen's five 192 px pits at 288, 1008, 1744, 2480 and 3216:
			// 12 to 288, 480 to 1008, and so on, the last one running to the level's end.
			boxY = new int[]{
					0,   
					0, 
					GameScreen.DISPLAY_HEIGHT + 4 - 24 + 6,
					GameScreen.DISPLAY_HEIGHT + 4 - 24 + 6,
					GameScreen.DISPLAY_HEIGHT + 4 - 24 + 6,
					GameScreen.DISPLAY_HEIGHT + 4 - 24 + 6,
					GameScreen.DISPLAY_HEIGHT + 4 - 24 + 6,
					GameScreen.DISPLAY_HEIGHT + 4 - 24 + 6,
			};
	
			boxW = new int[]{
					12, 
					12, 
					276,
					528, 
					544, 
					544, 
					544, 
					GameScreen.levelWidth - 3408
			};
			
			boxH = new int[]{
					900, 
					GameScreen.DISPLAY_HEIGHT,
					12,
					12,
					12,
					12,
					12,
					12
			};
			
			break;
		case 4:
		default:
			boxX = new int[]{
					0,  GameScreen.levelWidth, 
					12 
			};
			
			
			boxY = new int[]{
					0,    0, 
					GameScreen.DISPLAY_HEIGHT - 24, 
			};	
			
			
			boxW = new int[]{
					12,  12, 
					GameScreen.levelWidth 
			};
			
			boxH = new int[]{
					900, GameScreen.DISPLAY_HEIGHT,
					12 
			};	
			
			break;
				}	
		
		 // Also makes the sprite visible, so loading a layout shows a sprite that death blinking
		 // left hidden.
		 setVisible(true);
	}
	
// Returns the index of the last collision box overlapping the sprite's body, or -1.
private int findObstacle() {
	
	  // Only the middle half of the frame's width is tested, over its full height: with frameWidth
	  // 40 at x 100 the body spans 110 to 130. Every comparison is strict, so edges that merely
	  // touch don't count. The scan runs from the last index, so a floor is reported before a wall
	  // when both overlap.
	  int left = getX() + frameWidth / 4;
	  int right = left + frameWidth / 2;
      int top = getY();
      int bottom = top + frameHeight;  

	     for(int idx = boxX.length-1; idx >= 0; idx--) {
	    	 
	        int boxLeft =  boxX[idx];
	        int boxTop =   boxY[idx];
	        int boxRight =  boxLeft + boxW[idx];
	        int boxBottom =  boxTop + boxH[idx];
	        
	        if ((boxLeft < right) &&
	              (boxTop < bottom) &&
	              (boxRight > left) &&
	              (boxBottom > top))
	        	return idx;
	     }
	    
	     return -1;
}
	
/**
 * Restores health and the idle pose facing right. Kinds 1 to 3 are also moved right of where they
 * fell, by 320, 250 or 200 px. They are then placed on any box they now overlap, and on stages 2
 * and 3 they are carried forward to the next floor if none lies within 5 px below.
 */
public final void respawn() {
	health = 50;
	if (!facingRight) {
		setTransform(Sprite.TRANS_NONE);
		facingRight = true;
	}

	state = 0;
	setFrameSequence(this.idleFrames);
	if (this.kind > 0) {
		setVisible(true);
		switch (this.kind) {
		case 1: {
			setPosition(getX() + 320, getY());
		}
			break;
		case 2: {
			setPosition(getX() + 250 , getY());
		}
			break;
		case 3: {
			setPosition(getX() + 200, getY());
		}
			break;
		}

		// The sprite's bottom is set to the overlapped box's top, so it stands on it.
		int idx = findObstacle();
		if (idx >= 0){
			setPosition(getX(), boxY[idx] - frameHeight);
		}

		if ((GameScreen.stage == 2 || GameScreen.stage == 3) && getX() < GameScreen.levelWidth) {
			// Probe 5 px down for a floor; the probe is undone below if one is found.
			move(0, 5);
			int obstacle = findObstacle();
			if (obstacle < 0) {
			    // Walks right one frame width at a time until the body overlaps some box, then
			    // stands 2 frame widths in from that box's left edge.
			    do {
					move(frameWidth, 0);
					obstacle = findObstacle();
				} while (obstacle < 0);
				setPosition(boxX[obstacle] + frameWidth * 2, boxY[obstacle] - frameHeight);
				return;
			}
			move(0, -5);
		}
	}
}
	
/**
 * Enters state 5 with a death sequence, which runAction or the AI methods then play and follow
 * with blinking. For enemies the sequence depends on kind and how they were hit, and kinds above 4
 * keep their previous deathFrames. Kind 0 always uses the constructor's 31 to 33 sequence.
 */
public final void onDefeat(boolean isDown) {
	if (kind > 0) {
		try {
				  // The sound starts only when volume is on and it is not already playing, so
				  // overlapping defeats don't restart it. A MediaException is printed and ignored.
				  if (GameScreen.volume > 0 && (GameScreen.sounds[GameScreen.SOUND_ATTACK].getState() != Player.STARTED)) GameScreen.sounds[GameScreen.SOUND_ATTACK].start();
				} catch (MediaException exception) {
				  exception.printStackTrace();
				}	
					
		switch (kind) {
		case 1: {
			// Kind 1 picks by pose: ducking first, then knocked down (isDown), then standing.
			if (ducking)
				this.deathFrames =  new int[] { 21, 21,21, 22,22,22, 22};
			else {

				if (isDown) {
				this.deathFrames =  new int[] { 23, 23,24, 24,25,25, 25};
				}
				else {
					
				this.deathFrames =  new int[] { 17, 17,18, 18,19,19, 19};
				}
				
			}
			setFrameSequence(deathFrames);
		}
			break;
		case 2: {
			// Kinds 2 and 3 use the first sequence when ducking or hit standing, and the second
			// when knocked down.
			if (state == 2 || !isDown)
				this.deathFrames = new int[] { 19, 19,20,20,20, 21};
			else
				this.deathFrames = new int[] { 22, 22,23, 23,23, 24};
			setFrameSequence(deathFrames);
		}
			break;
		case 3: {
			if (state == 2 || !isDown)
				this.deathFrames = new int[] { 13, 13,14, 14,14, 15};
			else
				this.deathFrames = new int[] { 16, 16,17, 17,17, 18};
			setFrameSequence(deathFrames);
		}
			break;
		case 4: {
			this.deathFrames = new int[] { 22,22,23,23,23,24,24,24 };
			setFrameSequence(deathFrames);
		}

			break;
		}
		state = 5;
	} else {
		// A kind-0 fighter killed while rising or falling is moved to y = screenHeight - 130.
		if (rising || state == 4) {
			setPosition(getX(), GameScreen.DISPLAY_HEIGHT - 130);
		}

		state = 5;
		setFrameSequence(deathFrames);
		health = 0;
		// Resets the shared contact side and attack values that every instance reads.
		Enemy.enemySide = 0;
		Enemy.attackState = 0;
		Enemy.attackLanded = false;
		strikeHandled = false;
	}
}
	
// Maps input key flags to an action code; -1 means no action.
private int actionFromFlags(int flags) {
	
	// FIRE takes precedence and yields codes 6 to 10, which runAction treats as attacks.
	if ((flags & GameCanvas.FIRE_PRESSED) != 0) {
		// Codes returned: 0 left, 1 right, 2 up, 3 down, 4 up-left, 5 up-right, 6 fire, 7 fire+up,
		// 8 fire+down, 9 fire+left, 10 fire+right. Within each group UP is checked first, then
		// LEFT, RIGHT and DOWN, so simultaneous keys resolve to the earliest.
		if ((flags & GameCanvas.UP_PRESSED) != 0)
			return 7;
		else if ((flags & GameCanvas.LEFT_PRESSED) != 0)
			return 9;
		else if ((flags & GameCanvas.RIGHT_PRESSED) != 0)
			return 10;
		else
		if ((flags & GameCanvas.DOWN_PRESSED) != 0)
			return 8;
		else
		return 6;
	} else if ((flags & GameCanvas.UP_PRESSED) != 0) {
		// For kind 0, a negative enemySide blocks LEFT movement and a positive one blocks
		// RIGHT. Depending on facing, each becomes attack 9 or 10, or no action.
		if ((flags & GameCanvas.LEFT_PRESSED) != 0)
			return kind != 0 || enemySide >= 0 ? 4 : (facingRight ? 9 : -1);
		else if ((flags & GameCanvas.RIGHT_PRESSED) != 0)
			return kind != 0 || enemySide <= 0 ? 5 : (facingRight ? -1 : 10);
		else
			return 2;
	} else if ((flags & GameCanvas.LEFT_PRESSED) != 0) {
		// Example: kind 0 with enemySide -1 pressing LEFT gives 9 when facing right and -1 when
		// facing left, while any other kind always gets 0.
		return kind != 0 || enemySide >= 0 ? 0 : (facingRight ? 9 : -1);
	} else if ((flags & GameCanvas.RIGHT_PRESSED) != 0)
	{
		return kind != 0 || enemySide <= 0 ? 1 : (facingRight ? -1 : 10);
	}		
	else
	if ((flags & GameCanvas.DOWN_PRESSED) != 0)
		return 3;
	
	return -1;
}
	
// Applies the facing transform and shifts the sprite back out of any collision box.
private void snapOutOfWall() {
	// Callers change facingRight first. This applies the matching transform, shifts the sprite a
	// full frame width against the new facing, then steps it 1 px at a time toward the new facing
	// until its body overlaps no box. If the body starts clear, no steps are taken.
	if (facingRight) {
		setTransform(Sprite.TRANS_NONE);
		move(-frameWidth, 0);
		while (findObstacle() >= 0) {
			move(1, 0);
		}
	} else {
		setTransform(Sprite.TRANS_MIRROR);
		move(frameWidth, 0);
		while (findObstacle() >= 0) {
			move(-1, 0);
		}
	}
}

/**
 * One movement tick: a horizontal step of stepSizes[stepIndex], undone if it ends in a box, then
 * either one rise step or a floor check. Turning resets stepIndex to 0, so the first step after a
 * turn moves 0 px. Unless a stage rule below applies, the sprite enters state 4 with fallSpeed 0
 * when a rise ends or no floor lies 1 px below.
 */
private void walk(boolean towardRight) {
	   if (towardRight != facingRight) {
		facingRight = towardRight;
		stepIndex = 0;
		snapOutOfWall();
	}
	// On stages 2 and 3, kinds above 1 do not walk; they turn to facingRight false and idle.
	if ((GameScreen.stage == 2 || GameScreen.stage == 3) && kind > 1) {
		if (facingRight) {
			facingRight = !facingRight;
			snapOutOfWall();
		}
		setFrameSequence(idleFrames);
		return;
	}
	// A step that ends inside a box is undone.
	if (facingRight) {
		move(stepSizes[stepIndex], 0);
		if (findObstacle() >= 0){
			move(-stepSizes[stepIndex], 0);
		}
	} else {
		// At the left edge, kind 1 first hands a RIGHT action to runAction, which turns it around
		// inside this same call.
		if (kind == 1 && getX() <= 10)
			runAction(GameCanvas.RIGHT_PRESSED);
		move(-stepSizes[stepIndex], 0);
		if (findObstacle() >= 0)
			move(stepSizes[stepIndex], 0);
	}
	
	if (rising) {
		// riseStep runs 0 to 4, lifting 10, 10, 8, 6 and 4 px. Each rise tick returns early and
		// skips the floor checks.
		if (riseStep < 5) {
			move(0, -riseOffsets[riseStep]);
			int idx = findObstacle();
			// On a head hit the sprite is set just below the box and starts falling at once.
			if (idx >= 0) {
				setPosition(getX(), boxY[idx] + boxH[idx]);
				rising = false;
				riseStep = 0;
				fallSpeed = 0;
				state = 4;
				setFrameSequence(fallFrames);
				return;
			}
			++riseStep;
			return;
		} else {
			// The sixth call ends the rise and drops through to the fall start at the end of this
			// method.
			rising = false;
			riseStep = 0;
		}
	} else {
		// Overlapping a box while on the ground lifts the sprite onto its top.
		int idx = findObstacle();
		if (idx >= 0) {
			setPosition(getX(), boxY[idx] - frameHeight);
			return;
		}
		// Probe one pixel down; a floor there keeps the sprite standing.
		move(0, 1);
			if (findObstacle() >= 0) {
				
				move(0, -1);
			return;
			}
		// On stages 2 and 3, kind 1 turns back at a ledge instead of falling.
		if ((GameScreen.stage == 2 || GameScreen.stage == 3) && kind == 1) {
			move(0, -1);
			if (getX() <= 20)
				runAction(GameCanvas.RIGHT_PRESSED);
			facingRight = !facingRight;
			if (facingRight)
				runAction(GameCanvas.RIGHT_PRESSED);
			else
				runAction(GameCanvas.LEFT_PRESSED);
			snapOutOfWall();
			return;
		} else if (GameScreen.stage == 3 && onSlider) {
			move(0, -1);
			return;
		}
	}
	// Reached when a rise ends or no floor was found. Gravity starts from speed 0, and runAction's
	// state 4 takes over.
	fallSpeed = 0;
	state = 4;
	setFrameSequence(fallFrames);
}

// Advances the state machine for the given input flags; returns true once the death blinking is over.
public final boolean runAction(int flags) {
	// Each call is one tick. Dying (state 5) short-circuits first, then comes a stage-3 floor
	// check, then the attack state, then the movement states for actions below 6 or while rising,
	// and finally new attacks. It returns true only after the death frames and 15 blink ticks are
	// done, and false on every other path.
	int action;
	if (state == 5) {
		// The death sequence plays once and holds on its last frame, with blinkCount kept at 0
		// until then.
		if (getFrame() < deathFrames.length - 1) {
			nextFrame();
			blinkCount = 0;
			return false;
		}
		if (blinkCount >= 15) {
			return true;
		}
		// Blink ticks 0 to 14 alternate hidden and shown, starting and ending hidden.
		setVisible(blinkCount % 2 != 0);
		++blinkCount;
		return false;
	}
	// On stage 3, a standing kind-0 fighter with no floor within 5 px that is not on a slider starts
	// falling.
	if (GameScreen.stage == 3 && kind == 0 && state == 0) {
		// The 5 px probe is undone if a floor is there.
		move(0, 5);
		if (findObstacle() < 0 && !onSlider) {
			fallSpeed = 0;
			state = 4;
			setFrameSequence(fallFrames);
			return false;
		}
		move(0, -5);
	}
	
	action = actionFromFlags(flags);
	
	// Attacking. A falling attack falls like state 4, returns to standing on landing and clears
	// the shared attack values.
	if (state == 6) {
		if(fallingAttack)
		{
			fallSpeed += 2;
			move(0, fallSpeed);
			
			int obstacleIdx = findObstacle();
			if (obstacleIdx >= 0) {
				setPosition(getX(), boxY[obstacleIdx] - frameHeight);
				fallSpeed = 0;
				stepIndex = 0;
				state = 0;
				setFrameSequence(idleFrames);
				fallingAttack = false;
				  Enemy.attackLanded = false;
	                Enemy.attackState = 0;
			}
		}
		
		 else  if (kind != 0 || action <= 6 || Enemy.attackLanded) {
			
			  // The attack advances one frame unless a kind-0 fighter holds a directional attack
			  // (7 to 10) before any hit lands. In that case playAttackFrames only swaps sequences
			  // when the attack type changes, and the frame is not advanced.
			  nextFrame();
			  

			// throwFrames has 8 entries, so the shot spawns at frame index 4. Finisher type 2 also
			// needs a full kill count.
			if (Enemy.attackState == 4  && getFrame() == throwFrames.length - 4) {
			shotType = 1;
			shoot();
		} else if (Enemy.attackState == 5  && GameScreen.bombCharge == 5 && getFrame() == throwFrames.length - 4) {
			shotType = 2;
			shoot();
		}
		
		// Frame 0 after nextFrame means the sequence wrapped, so the attack is over and the sprite
		// stands again. Kind 0 also clears the shared attackState, so playAttackFrames will set
		// the sequence again for a repeat of the same attack.
		if (getFrame() == 0) {
			state = 0;
			setFrameSequence(idleFrames);
			if (kind == 0) {
			 Enemy.attackLanded = false;
			 Enemy.attackState = 0;
			}
		}
		} else {
			playAttackFrames(action);
		}
		return false;
	}
	
	
	// Actions below 6, including -1, go through the movement states; while rising, attack actions
	// do too.
	if (rising || action < 6) {
		switch (state) {
		case 0: // standing
		{
			switch (action) {
			// Turning resets stepIndex to 0. State 1 then builds speed on later ticks.
			case 0: {
				if (facingRight) {
					facingRight = false;
					stepIndex = 0;
					snapOutOfWall();
				}
				state = 1;
				setFrameSequence(moveFrames);
			}
				return false;
			case 1: {
				if (!facingRight) {
					facingRight = true;
					stepIndex = 0;
					snapOutOfWall();
				}
				state = 1;
				setFrameSequence(moveFrames);
			}
				return false;
			// Jump: state 1 with rising set. A diagonal jump that turns the sprite starts at
			// stepIndex 4, and state 1's rising branches bring that down to 3 before walk reads
			// stepSizes.
			case 2:
			case 4: 
			case 5: {
				 if (!rising) {
					if (action == 4) {
						if (facingRight) {
							facingRight = false;
							stepIndex = 4;
							snapOutOfWall();
						}
					} else if (action == 5 && !facingRight) {
						facingRight = true;
						stepIndex = 4;
						snapOutOfWall();
					}
					state = 1;
					rising = true;
					setFrameSequence(riseFrames);
				}
			}
				return false;
			// Ducking from standing.
			case 3: {
				state = 2;
				ducking = true;
				setFrameSequence(duckFrames);
			}
				return false;
			}
			// Only reached for actions no case handles, which are no input or an attack while
			// rising; the idle animation advances.
			nextFrame();
		}
			break;
			
		// Walking or jumping. On the ground a held direction raises stepIndex by one per tick
		// before walking, so with the default table the sprite moves 1, 3, then 6 px per tick.
		case 1: {
			switch (action) {
				// Falls through into case 1 after starting the rise.
				case 5:
				if (!rising) {
					rising = true;
					setFrameSequence(riseFrames);
				}
			case 1: {
				// While rising, the held direction only keeps the jump's current speed, capped at
				// index 3, and walk also applies the rise step.
				if (rising) {
					if (stepIndex > 3)
						--stepIndex;
					ducking = false;
					walk(facingRight);
				} else {
					++stepIndex;
					if (stepIndex >= stepSizes.length)
						stepIndex = stepSizes.length - 1;
					ducking = false;
					walk(true);
					nextFrame();
					}
				}
				return false;
			case 2: {
				if (!rising) {
					rising = true;
					ducking = false;
					setFrameSequence(riseFrames);
					return false;
				}
				if (stepIndex > 3)
					--stepIndex;
				walk(facingRight);
			}
				return false;
			// Falls through into case 0 after starting the rise.
			case 4: {
				if (!rising) {
					rising = true;
					setFrameSequence(riseFrames);
				}
			}
			case 0: {
				if (rising) {
					if (stepIndex > 3)
						--stepIndex;
					ducking = false;
					walk(facingRight);
				} else {
					++stepIndex;
					if (stepIndex >= stepSizes.length)
						stepIndex = stepSizes.length - 1;
					walk(false);
					ducking = false;
					nextFrame();
					}
				}
				return false;
			// Ducking is only possible on the ground.
			case 3: {
				if (!rising) {
					state = 2;
					this.ducking = true;
					setFrameSequence(duckFrames);
				}
			}
				return false;

			// No direction, or an attack while rising: the sprite slows by one stepIndex per tick.
			// From index 3 the moves are 3, 1 and 0 px, and on the next tick it stands.
			default: {
				if (stepIndex > 0) {
					--stepIndex;
					walk(facingRight);
					nextFrame();
				} else if (rising) {
					walk(facingRight);
				} else {
					state = 0;
					setFrameSequence(idleFrames);
				}
			}
			}
		}
		break;
		
		
		// Ducking: pressing away from the facing only turns the sprite, pressing the facing
		// direction starts a walk, and any up action stands it up.
		case 2: {
			switch (action) {
			case 1: {
				if (!facingRight) {
					facingRight = true;
					stepIndex = 0;
					snapOutOfWall();
				} else {
					state = 1;
					setFrameSequence(moveFrames);
				}
			}
				break;
				
			case 0: {
				if (facingRight) {
					facingRight = false;
					stepIndex = 0;
					snapOutOfWall();
				} else {
					state = 1;
					setFrameSequence(moveFrames);
				}
			}
				break;
			case 2:
			case 4:
			case 5: {
				state = 0;
				setFrameSequence(idleFrames);
			}
				break;
			}
		}
			break;
			
			
		// Falling: speed grows by 2 per tick. Leftover horizontal speed carries on and drops to 0
		// if it would enter a box. Landing puts the sprite's bottom on the box top.
		case 4: {
			fallSpeed += 2;
			if (stepIndex > 0) {
				move(facingRight ? stepSizes[stepIndex] : (-stepSizes[stepIndex]), 0);
				if (findObstacle() >= 0) {
					move(facingRight ? (-stepSizes[stepIndex]) : stepSizes[stepIndex], 0);
					stepIndex = 0;
				}
			}
			move(0, fallSpeed);
			int obstacleIdx = findObstacle();
			if (obstacleIdx >= 0) {
				setPosition(getX(), boxY[obstacleIdx] - frameHeight);
				fallSpeed = 0;
				stepIndex = 0;
				state = 0;
				setFrameSequence(idleFrames);
				setPosition(getX(), boxY[obstacleIdx] - frameHeight);
				return false;
			}
			 // On stage 3 a slider also ends the fall, without a position change.
			 if (GameScreen.stage == 3 && onSlider) {
				fallSpeed = 0;
				stepIndex = 0;
				state = 0;
				setFrameSequence(idleFrames);
			}
		}
			break;

		case 5: {
			if (getFrame() < deathFrames.length - 1) {
				nextFrame();
			}}
			
			break;
		}
		
	} else {
		
		// A kind-0 attack while falling becomes a falling attack (state 6 with fallingAttack set), which
		// lands through the gravity branch above.
		if (state == 4) {
            if (kind == 0) {
                fallingAttack = true;
                Enemy.attackState = 1;
                setFrameSequence(new int[] { 22 });
                state = 6;
            }
        }
		
		else if(state == 6)
		{
			
		}
		else
			playAttackFrames(action);
	}
	return false;
}

// Starts the attack animation for the given action and enters state 6.
private void playAttackFrames(int action) {
    // Enemies get a fixed attack sequence per kind, and kinds above 3 enter state 6 with whatever
    // sequence is playing. For kind 0 the action picks the sequence and attackState. For actions 7
    // to 10 a sequence is only set when attackState changes, so repeated calls during the same
    // attack do not restart it. Every path ends in state 6.
    int[] frameData;
    if (kind > 0) {
        switch (kind) {
            case 1:
                // Kind 1 attacking in state 2 reuses its duck sequence as the attack.
                if (state == 2) {
                    setFrameSequence(duckFrames);
                    ducking = true;
                    state = 6;
                    return;
                }
                ducking = false;
                frameData = attackFrames;
                break;
            case 2:
                frameData = new int[] {
                    10, 10, 10, 11, 11, 11, 12, 12, 12, 13, 
                    13, 13, 14, 14, 14, 15, 15, 15
                };
                break;
            case 3:
                frameData = new int[] {
                    8, 8, 8, 9, 9, 9, 10, 10, 10
                };
                break;
            default:
                state = 6;
                return;
        }
        setFrameSequence(frameData);
        state = 6;
        return;
    }
    switch (action) {
        // Side attacks: pressing toward the facing direction gives attackState 2 (frames 11 to
        // 13), and pressing away gives -1 (frames 14 and 15).
        case 9:
            if (facingRight) {
                if (attackState != -1) {
                    setFrameSequence(new int[] { 14, 15, 15, 15 });
                    attackState = -1;
                }
                break;
            }
            if (attackState != 2) {
                setFrameSequence(new int[] {  11, 12, 13, 13  });
                attackState = 2;
            }
            break;
        case 10:
            if (facingRight) {
                if (attackState != 2) {
                    setFrameSequence(new int[] {  11, 12, 13, 13  });
                    attackState = 2;
                }
                break;
            }
            if (attackState != -1) {
                setFrameSequence(new int[] {  14, 15, 15, 15  });
                attackState = -1;
            }
            break;
        // Fire with DOWN is the low attack, attackState 3.
        case 8:
            if (attackState != 3) {
                setFrameSequence(new int[] { 26, 26, 27, 27, 28, 28, 28 });
                attackState = 3;
            }
            break;
        case 6:
            // A full kill count gives the finisher (attackState 5). Otherwise the special
            // (attackState 4) needs a stage before the last, a life left, canSpecial, and no
            // practice.
            if (GameScreen.bombCharge == 5) {
                setFrameSequence(throwFrames);
                attackState = 5;
            } else if (GameScreen.stage < GameScreen.LAST_STAGE && lives > 0 && canSpecial
                    && GameScreen.state != GameScreen.STATE_PRACTICE) {
                // A ducking special shows the duck pose instead of the throw frames.
                setFrameSequence(state == 2 ? duckFrames : throwFrames);
                attackState = 4;
            } else {
                if (state == 2) {
                    ducking = true;
                    setFrameSequence(new int[] { 
                        26, 26, 27, 27, 28, 28, 28
                    });
                    attackState = 3;
                } else {
                    attackState = 1;
                  
                    // Plain attack: nextRandomInt(100) below 80 picks the short sequence.
                    // Otherwise nextRandomInt(10) below 3 picks frames 19 and 20, and anything
                    // else picks the longer 16 to 18 sequence.
                    int probe = GameScreen.nextRandomInt(100);
                    
                    
                    if (probe < 80) {
                        setFrameSequence(new int[] {
                            
                        16, 16, 17, 17, 18, 18, 18
                        });
                    } else {
                    	
                        probe = GameScreen.nextRandomInt(10);
                        if (probe < 3) {
                        	
                            setFrameSequence(new int[] {
                            19, 19, 20, 20, 
                            20
                            });
                        } else {
                            setFrameSequence(new int[] {
                            16, 16, 17, 17, 
                            18, 18, 18, 18
                            });
                        }
                    }
                }
            }
            break;
        case 7:
            if (attackState != 3) {
                setFrameSequence(new int[] { 
                    23, 23, 24, 24, 25, 25, 25
                });
                attackState = 3;
            }
            break;
    }
    state = 6;
}

// Starts a shot in front of the sprite.
private void shoot() {
		// Shots from kinds above 0 always restart from the sprite, even mid-flight. Kind-0 shots
		// start only when none is active and cost a life for the special.
		if(kind > 0)	
		{
			shotActive = true;
			shotRight = facingRight;
			shotDistance = 0;
			
			// For kind above 0, the shot starts at the right edge when facingRight, otherwise 5 px
			// left of the sprite; ducking lowers it to mid-height.
			shotX = facingRight?  getX() + frameWidth: getX() - 5 ;
			shotY = ducking?  getY() + frameHeight/ 2 : getY() + frameHeight/ 4 ;
			
			return;
		}
		
        if (!this.shotActive) {
            if (shotType == 1) {
                lives--;
            }
            this.shotActive = true;
            this.shotRight = this.facingRight;
            this.shotDistance = 0;
            
            // Kind 0 launches from mid-width when facing right and from the left edge otherwise, a
            // fifth of the height down.
            this.shotX = facingRight? getX() + this.frameWidth /2 : getX();
            this.shotY = getY() + this.frameHeight/5;
           }
    }

	
	// px/py are the left/top and pw/ph the right/bottom edges of the rectangle.
	public final boolean collidesWith(int px, int py, int pw, int ph) {
		// Tests the full frame, unlike findObstacle, with strict comparisons, so rectangles that
		// only share an edge don't collide. Example: a 40 px sprite at x 60 spans 60 to 100 and
		// just misses a band that starts at 100.
		int ex = getX();
		int ew = getX() + frameWidth;
		int ey = getY();
		int eh = getY() + frameHeight;
		return ex < pw && ey < ph && ew > px && eh > py;
	}

	// Enemy behaviour relative to the player's x position.
	public final void updateFrame(int playerX, boolean otherInContact) {
		// Fires at frame index 12 or 13 of whichever sequence is playing; kind 1's duckFrames and
		// attackFrames both have 17 entries.
		if (kind == 1
				&& (getFrame() == duckFrames.length - 5 || getFrame() == attackFrames.length - 4)) {
			shoot();
		}	
		// For a dying enemy, the death frames play, then it blinks and respawns. Kinds 2 and up
		// finish an attack before deciding again. Otherwise kind 1, or kinds 2 and 3, choose key
		// flags from their x against playerX, and runAction turns those into movement and attacks.
		if (state == 5) {
			if (getFrame() < deathFrames.length - 1) {
				nextFrame();
				blinkCount = 0;
				return;
			}
			// Enemies blink 10 ticks before respawning, then count a kill capped at 5.
			// bombFadeEnd drops 45 on every kill, even when capped.
			if (blinkCount < 10) {
				setVisible(blinkCount % 2 != 0);
				++blinkCount;
				return;
			}
			respawn();
			
			  ++GameScreen.bombCharge;
			  GameScreen.bombFadeEnd -= 45;
	        if (GameScreen.bombCharge > 5) {
				GameScreen.bombCharge = 5;
			}
			return;
		}
		// Kinds 2 and up play an attack out, with no other decisions, until it wraps to frame 0.
		if (state == 6 && kind > 1) {
			
			nextFrame();
			if (getFrame() == 0) {
				state = 0;
				setFrameSequence(idleFrames);
				strikeHandled = false;
			}
			return;
		}

		// Kind 1 uses an inner band from playerX to playerX+86 and an outer one from playerX-25 to
		// playerX+111. Example with playerX 100 and a 40 px frame: at x 50 it misses the inner
		// band but meets the outer one, so facing right it attacks, since 50 is below 118.
		if (kind == 1) {
				int ex = getX();
				int ey = getY();
				   
	            int reachRight = playerX + 86;
	            int leftMin = playerX - 25;
	            int reachFar = reachRight + 25;
	            
	            
	            // At x 0 or less it first turns right, then still makes this tick's decision.
	            if (ex <= 0) {
	                runAction(GameCanvas.RIGHT_PRESSED);
	            }
	           
	            // Inside the inner band it keeps walking the way it faces.
	            if (collidesWith(playerX, ey, reachRight, ey + frameHeight)) {
	                if (facingRight) {
	                    runAction(GameCanvas.RIGHT_PRESSED);
	                } else {
	                    runAction(GameCanvas.LEFT_PRESSED);
	                }
	                return;
	            }
	            if (collidesWith(leftMin, ey, 
	            		reachFar, ey + frameHeight)) {
	                if (facingRight) {
	                    // leftMin + 43 is playerX + 18. Facing right from that point on, it walks
	                    // on past the player instead of attacking.
	                    if (ex >= leftMin + 43) {
	                        runAction(GameCanvas.RIGHT_PRESSED);
	                        return;
	                    }
	                    // An attack in progress plays out before a new one is rolled.
	                    if (state == 6) {
	                        nextFrame();
	                        if (getFrame() == 0) {
	                            state = 0;
	                            setFrameSequence(idleFrames);
	                            strikeHandled = false;
	                        }
	                        return;
	                    }
	                    
	                    // Values 1 to 3 attack with FIRE, 4 sends DOWN, and any other value does
	                    // nothing this tick.
	                    switch (GameScreen.nextRandomInt(5)) {
	                        case 1: case 2: case 3:
	                            runAction(GameCanvas.FIRE_PRESSED);
	                            return;
	                        case 4:
	                            runAction(GameCanvas.DOWN_PRESSED);
	                            return;
	                    }
	                    
	                    return;
	                }
	                
	                // Facing left, it keeps walking while left of playerX + 18 and attacks from
	                // the right of it.
	                if (ex < leftMin + 43) {
	                    runAction(GameCanvas.LEFT_PRESSED);
	                    return;
	                }
	                if (state == 6) {
	                    nextFrame();
	                    if (getFrame() == 0) {
	                        state = 0;
	                        setFrameSequence(idleFrames);
	                        strikeHandled = false;
	                    }
	                    return;
	                }
	                
	                switch (GameScreen.nextRandomInt(5)) {
	                    case 1: case 2: case 3:
	                        runAction(GameCanvas.FIRE_PRESSED);
	                        return;
	                    case 4:
	                        runAction(GameCanvas.DOWN_PRESSED);
	                        return;
	                }
	               
	                return;
	            }
	            
	            // Outside both bands it walks toward the player.
	            if (reachFar < ex) {
	                runAction(GameCanvas.LEFT_PRESSED);
	                return;
	            }
	            
	            if (leftMin > ex) {
	                runAction(GameCanvas.RIGHT_PRESSED);
	            }
	        
				return;
					}
			
		 // Kinds 2 and 3 use a close band from playerX to playerX+55. When otherInContact is true
		 // they use a wider one, from playerX-55 to playerX+110. On stages 2 and 3 they also check
		 // for a floor before jumping to the player's left.
		 if ((kind == 2 || kind == 3)) {
			 if (GameScreen.stage == 2 || GameScreen.stage == 3) {
			        int ex = getX();
			        int ey = getY();
			        int px = playerX;
			        int reachRight = px + 55;
			         
			        if (otherInContact) {
			            if (collidesWith(px - 55, ey, 
			            		reachRight + 55, ey + frameHeight)) {
			                // In the wide band, an enemy left of playerX+27 shifts 55 px left and
			                // walks left; otherwise it walks right.
			                if (ex < px + 27) {
			                    move( -55 , 0);
			                    runAction(GameCanvas.LEFT_PRESSED);
			                } else {
			                    runAction(GameCanvas.RIGHT_PRESSED);
			                }
			            } else {
			                // Outside the wide band it just stands.
			                state = 0;
			                setFrameSequence(idleFrames);
			            }
			            return;
			        }
			       
			        if (collidesWith(px, ey, reachRight, ey + frameHeight)) {
			            if (facingRight) {
			                // Facing right on the player's left half, it jumps to 20 px (kind 2)
			                // or 30 px (kind 3) left of playerX. If no floor lies 5 px below
			                // there, it turns and stands that far right of playerX instead, then
			                // attacks.
			                if (ex < px + 27) {
			                    if (kind == 2) {
			                        setPosition(px - 20, getY());
			                    } else {
			                        setPosition(px - 30, getY());
			                    }
			                    move(0 , 5);			                   
			                    if (findObstacle() < 0) {
			                    	  move(0, -5);			                    	
			                        facingRight = false;
			                        snapOutOfWall();
			                        if (kind == 2) {
			                            setPosition(px + 20, getY());
			                        } else {
			                            setPosition(px + 30, getY());
			                        }
			                    }else move(0, -5);			                  
			                    
			                    runAction(GameCanvas.FIRE_PRESSED);
			                } else {
			                    // Facing right past playerX+27, it turns left, nudges 5 px and
			                    // attacks.
			                    facingRight = false;
			                    snapOutOfWall();
			                    move( 5, 0);
			                    runAction(GameCanvas.FIRE_PRESSED);
			                }
			            } else {
			                if (ex < px + 27) {
			                    facingRight = true;
			                    snapOutOfWall();
			                    move(-5, 0);
			                    runAction(GameCanvas.FIRE_PRESSED);
			                } else if (GameScreen.nextRandomInt(10) < 3) {
			                    if (kind == 2) {
			                        setPosition(reachRight - 20, getY());
			                    } else {
			                        setPosition(reachRight - 30, getY());
			                    }
			                    runAction(GameCanvas.FIRE_PRESSED);
			                } else {
			                    runAction(GameCanvas.DOWN_PRESSED);
			                }
			            }
			        } else if (reachRight < ex) {
			            runAction(GameCanvas.LEFT_PRESSED);
			        } else if (px > ex) {
			            runAction(GameCanvas.RIGHT_PRESSED);
			        } else {
			            // Only x exactly playerX+55 reaches here. 32 and 4 are
			            // GameCanvas.RIGHT_PRESSED and LEFT_PRESSED, so it keeps walking the way
			            // it faces.
			            runAction(facingRight ? 32 : 4);
			        }
			        return;
			 }
			 
				// Other stages use the same bands without the floor probe or turning, and the
				// random attack lands 15 or 20 px inside the band's right end.
				int ex = getX();
				int ey = getY();
				   
	            int reachRight = playerX + 55;
	            
	            if (otherInContact) {
	                if (collidesWith(playerX - 55, ey, 
	                		reachRight + 55, ey + frameHeight)) {
	                    if (ex < playerX + 27) {
	                       
	                        runAction(GameCanvas.LEFT_PRESSED);
	                        return;
	                    }
	                    
	                    runAction(GameCanvas.RIGHT_PRESSED);
	                    return;
	                }
	                
	                state = 0;
	                setFrameSequence(idleFrames);
	                return;
	            }
	            
	            if (collidesWith(playerX, ey, 
	            		reachRight, ey + frameHeight)) {
	                // Facing right, left of playerX+27 it jumps beside the player and attacks;
	                // otherwise it walks right.
	                if (facingRight) {
	                    if (ex < playerX + 27) {
	                        if (kind == 2) {
	                            setPosition(playerX - 20, getY());
	                        } else {
	                            setPosition(playerX - 30, getY());
	                        }
	                        runAction(GameCanvas.FIRE_PRESSED);
	                        return;
	                    }
	                    
	                    runAction(GameCanvas.RIGHT_PRESSED);
	                    return;
	                }
	                
	                // Facing left, it walks left while left of playerX+27.
	                if (ex < playerX + 27) {
	                    runAction(GameCanvas.LEFT_PRESSED);
	                    return;
	                    
	                }
	                
	                if (GameScreen.nextRandomInt(10) < 3) {
	                    if (kind == 2) {
	                        setPosition(reachRight - 15, getY());
	                    } else {
	                        setPosition(reachRight - 20, getY());
	                    }
	                    runAction(GameCanvas.FIRE_PRESSED);
	                    return;
	                }
	                
	                runAction(GameCanvas.DOWN_PRESSED);
	                return;
	            }
	            
	            if (reachRight < ex) {
	                runAction(GameCanvas.LEFT_PRESSED);
	                return;
	            }
	            
	            if (playerX > ex) {
	                runAction(GameCanvas.RIGHT_PRESSED);
	                return;
	            }
	            
	            // 32 and 4 are GameCanvas.RIGHT_PRESSED and LEFT_PRESSED, so the enemy keeps
	            // walking the way it faces.
	            runAction(facingRight ? 32 : 4);
	            
	            return;
					}
			
		
		}

// Behaviour against another fighter; pickup may be null.
public final void updateAI(int[] pickup, Enemy target, boolean inContact) {
	// Drives a fighter against target by health. Above 35 it chases and attacks; from 16 to 35 it
	// mixes chasing a pickup, backing off and attacking; at 15 or less it jumps, ducks and runs
	// along the floor. Dying here blinks for 15 ticks, then the sprite stays visible without
	// respawning. Attacks play out to frame 0 before any new decision.
	if (state == 5) {
		if (getFrame() < deathFrames.length - 1) {
			nextFrame();
			blinkCount = 0;
			return;
		}
		if (blinkCount < 15) {
			setVisible(blinkCount % 2 != 0);
			++blinkCount;
		} else
			setVisible(true);
		return;
	}
	if (state == 6) {
		nextFrame();
		if (getFrame() == 0) {
			state = 0;
			setFrameSequence(idleFrames);
			strikeHandled = false;
		}
		return;
	}
	
	// The low-health branch runs first, so when pickup is given, the health 15 to 35 branch
	// only sees health 25 to 35.
	if (pickup != null && health < 25) {
		// The pickup is a 22 by 19 px box at pickup[0], pickup[1]. Touching it ducks; otherwise
		// the fighter walks toward it.
		if (collidesWith(pickup[0], pickup[1], 
				pickup[0] + 22, pickup[1] + 19)) {
			runAction(GameCanvas.DOWN_PRESSED);
		} else if (pickup[0] < getX()) {
			runAction(GameCanvas.LEFT_PRESSED);
		} else {
			runAction(GameCanvas.RIGHT_PRESSED);
		}
		return;
	}
	
	if (health > 35) {
		// Out of contact it walks toward the target. In contact it only steps the animation while
		// a hit has landed, and otherwise attacks through approachTarget.
		if (!inContact) {
			if (target.getX() < getX()) {
				runAction(GameCanvas.LEFT_PRESSED);
			} else {
				runAction(GameCanvas.RIGHT_PRESSED);
			}
		} else if (state == 6) {
		} else if (Enemy.attackLanded) {
			nextFrame();
		} else {
			approachTarget(target);
		}
		
	} else if (health > 15) {
		if (!inContact) {
			if (pickup != null) {
				if (collidesWith(pickup[0], pickup[1], 
						pickup[0] + 22, pickup[1] + 19)) {
					runAction(GameCanvas.DOWN_PRESSED);
				} else if (pickup[0] < getX()) {
					runAction(GameCanvas.LEFT_PRESSED);
				} else {
					runAction(GameCanvas.RIGHT_PRESSED);
				}
			} else if (GameScreen.nextRandomInt(10) < 2) {
				runAction(GameCanvas.UP_PRESSED);
			} else {
				runAction(GameCanvas.DOWN_PRESSED);
			}
			return;
		} else if (GameScreen.nextRandomInt(20) < 5) {
			if (getX() < 50) {
				runAction(GameCanvas.RIGHT_PRESSED);
				return;
			}
			if (getX() > 400) {
				runAction(GameCanvas.LEFT_PRESSED);
				return;
			} else if (facingRight) {
				runAction(GameCanvas.RIGHT_PRESSED);
				return;
			} else {
				runAction(GameCanvas.LEFT_PRESSED);
				return;
			}
		} else if (state == 6) {
			return;
		}
		
		if (Enemy.attackLanded) {
			nextFrame();
		} else {
			approachTarget(target);
		}
	} else {
		// Values 2 to 4 attack and still move below; 1 only sends UP and returns.
		switch (GameScreen.nextRandomInt(10)) {
		case 1:
			runAction(GameCanvas.UP_PRESSED);
			return;
		case 2:
		case 3:
		case 4:
			runAction(GameCanvas.DOWN_PRESSED);
			break;
		}

		// Example: at x 30 it runs right. Between 50 and 400 it keeps its facing.
		if (getX() < 50) {
			runAction(GameCanvas.RIGHT_PRESSED);
			return;
		}
		
		if (getX() > 400) {
			runAction(GameCanvas.LEFT_PRESSED);
			return;
		} else if (facingRight) {
			runAction(GameCanvas.RIGHT_PRESSED);
			return;
		} else {
			runAction(GameCanvas.LEFT_PRESSED);
		}
	}
}
// Turns toward the target, steps next to it and plays a random attack that damages it.
private void approachTarget(Enemy target) {
        int roll;
        int action;
        
        // A target more than 27 px to the left turns this fighter to facingRight false. It is then
        // placed 35 px from the target.
        if (target.getX() + 27 < getX()) {
            if (facingRight) {
                facingRight = false;
                setTransform(Sprite.TRANS_MIRROR);
            }
        } else if (!facingRight) {
            facingRight = true;
            setTransform(Sprite.TRANS_NONE);
        }
       
        if (facingRight) {
            setPosition(target.getX() - 35, getY());
        } else {
            setPosition(target.getX() + 35, getY());
        }
        
        // 6 + nextRandomInt(5) picks a kind-0 attack code. A value outside 6 to 10 reaches the
        // default below and returns with the damage already applied.
        action = 6 + GameScreen.nextRandomInt(5);
        
        // A ducking target draws the low attack (8), the only action that hurts it, when
        // nextRandomInt(10) is below 3.
        if (target.state == 2 && GameScreen.nextRandomInt(10) < 3) {
            action = 8;
        }
        
        // Damage lands at once, before the animation. A rising target takes none, and one in
        // state 2 takes 1 only from action 8. Others take 2 from actions above 6 and 1 from action
        // 6.
        if (!target.rising) {
            if (target.state == 2) {
            	target.health -= action == 8 ? 1 : 0;
            } else {
            	// Example: a standing target at 36 health hit by action 7 drops to 34.
            	target.health -= action > 6 ? 2 : 1;
            	
            }
        }
        
        int[] frames;
        switch (action) {
            // Frames follow the action. Actions 9 and 10 swap their two sequences by facing, as in
            // playAttackFrames.
            case 6:
                if (state == 2) {
                    frames = new int[] { 15, 15, 16, 16, 16 };
                } else if (GameScreen.nextRandomInt(100) < 60) {
                    frames = new int[] { 17, 17, 18, 18 };
                } else {
                    roll = GameScreen.nextRandomInt(10);
                    if (roll < 3) {
                        frames = new int[] { 8, 8, 11, 11, 11 };
                    } else {
                        frames = new int[] { 9, 9, 10, 10 };
                    }
                }
                break;
            case 7:
                frames = new int[] {   12, 12, 13, 13, 14, 14 };
                break;
            case 8:
                frames = new int[] { 15, 15, 16, 16, 16 };
                break;
            case 9:
                if (facingRight) {
                	frames = new int[] {  19,  20, 21 };
                } else {
                    frames = new int[] {   11, 11, 11 };
                }
                break;
            case 10:
                if (facingRight) {
                    frames = new int[] {   11, 11, 11 };
                } else {
                	frames = new int[] {  19,  20, 21 };
                }
                break;
            default:
                return;
        }
        state = 6;
        setFrameSequence(frames);
	}	

// Applies a strike to this fighter and draws the hit effect; returns whether it connected.
public final boolean hit(boolean isDown, boolean fromLeft) {
        // isDown marks a knockdown strike and fromLeft the side it comes from. Enemies lose 25 and
        // add 15 to the score, while kind 0 loses 4. Example: an enemy at 50 health reaches 0 on
        // the second hit and onDefeat runs. The impact is drawn 20 px right of x, at 20 px down,
        // or 40 for a low or ducking hit.
        int impactX = getX() + 20;
        int impactY = getY();
        
        // Ducking enemies ignore shots.
        if (kind > 0 && ducking) {
            return false;
        }
        
        // && binds tighter, so the strike connects when not isDown, or when neither rising nor
        // falling.
        if (!rising && state != 4 || !isDown) {
            // A ducking fighter blocks standing strikes unless the shared attackState is 3, the
            // low attack.
            if (state == 2 && !isDown && attackState != 3) {
                return false;
            }
            
            if (fromLeft) {
            	if (facingRight) {
            		if (state != 2 && !isDown)
            			impactY = getY() + 20;
            		else
            			impactY = getY() + 40;
            		if (kind > 0) {
            			health -= 25;
            			GameScreen.score += 15;
            		} else {
                        health -= 4;
            		}
                } else {
                	// With its back to the strike, a ducking fighter reports a connect but takes
                	// no damage and shows no impact.
                	if (state == 2) {
                		return true;
                	} else {
                		if (isDown)
                			impactY = getY() + 40;
                		else
                			impactY = getY() + 20;
                		if (kind > 0) {
            				health -= 25;
            				GameScreen.score += 15;
            			} else {
                        health -= 4;
            			}
					}
                }
            } else if (!facingRight) {
            	if (state != 2 && !isDown)
            		impactY = getY() + 20;
            	else
            		impactY = getY() + 40;
            	if (kind > 0) {
        			health -= 25;
        			GameScreen.score += 15;
        		} else {
                    health -= 4;
        		}
            } else {
            	if (state == 2) {
            		return true;
            	} else {
            		if (isDown)
            			impactY = getY() + 40;
            		else
            			impactY = getY() + 20;
            		if (kind > 0) {
        				health -= 25;
        				GameScreen.score += 15;
        			} else {
                    health -= 4;
        			}
				}
            }
            
            if (health <= 0) {
                health = 0;
                onDefeat(isDown);
            }
            
            GameScreen.impactSprite.setPosition(impactX, impactY);
            GameScreen.impactSprite.paint(GameScreen.g);
            return true;
        }
        
        return false;
    }

// Applies the current attack to this fighter and draws the hit effect; returns whether it connected.
public final boolean strike(int hitType, boolean isDown) {
	
	// Enemy damage comes from the shared attackState, the attacker's current attack. Kind 0 takes
	// a flat 5, or 4 for hitType 2. Enemies not in state 1 also play a hit reaction.
	int hx = getX() + 25;
	int hy = getY() + 20;	
        
        if (kind > 0) {
            // Except for hitType 2, enemies cannot be hit while rising, or in state 2 unless
            // attackState is 3.
            if (hitType != 2 && (rising || state == 2 && attackState != 3)) {
                return false;
            }
            
             // Marking the hit lets the attacker's state 6 advance its frames again in runAction.
             Enemy.attackLanded = true;
            
            
            try {
             if (GameScreen.volume > 0 && (GameScreen.sounds[GameScreen.SOUND_HIT].getState() != Player.STARTED)) GameScreen.sounds[GameScreen.SOUND_HIT].start();
           } catch (MediaException exception) {
             exception.printStackTrace();
           }
            
            switch (Enemy.attackState) {
                // -1 falls through into case 2, so kind 1 loses 30 + 15 = 45 and goes from 50
                // health to 5. attackState 0, 4 and 5 deal no damage here, but the hit still
                // counts and returns true.
                case -1:
                	if(kind == 1)
                		health -= 30;
                case 2:
                	GameScreen.score += 15;
                	health -= kind == 4 ?  2: 15;
                    break;
                case 1:
                	 GameScreen.score += 5;
                	health -= kind == 4? 1 : 8;	                    
                    break;
                case 3:
                	 GameScreen.score += 25;	                     
                		health -= kind == 4 ? 4 : 20;
	                    break;
            }
            
            // Moving enemies (state 1) keep their animation. Kind 2 enters state 6, so updateFrame
            // plays the reaction out before it acts again. Kinds 3 and 4 draw the impact 15 px
            // lower.
            if (state != 1) {
                switch (kind) {

                    case 1:
                        setFrameSequence(new int[] {0, 0, 0, 0 });
                        break;
                    case 2:
                        state = 6;
                        setFrameSequence(new int[] {13, 14, 15, 15 });
                        break;
                    case 3:
                    	
                        setFrameSequence(new int[] {9, 9,   10 , 10 });
                        hy += 15;
                        break;
                        
                    case 4:
                    	switch (Enemy.attackState) {
                    	case 3:
                    		setFrameSequence(new int[] { 17, 17,18, 18, 18 });
                    		break;
                    	case 2:
                    		setFrameSequence(new int[] { 8, 8,11, 11, 11 });
                    		break;
                    	case -1:
                    		setFrameSequence(new int[] { 19, 20, 20, 21, 21 });
                    		break;
                    		default:
                    			setFrameSequence(new int[] { 8, 9, 9, 10, 10});
                    			break;
                    	}
                    	hy += 15;
                    	break;
                }
            }
            
            GameScreen.impactSprite.setPosition(hx, hy);
            GameScreen.impactSprite.paint(GameScreen.g);
            
        } else {
            if (hitType == 2) {
                
                // A ducking kind-0 fighter takes nothing from hitType 2 but still reports a
                // connect.
                if (state != 2) {
                	health -= 4;
                }
                
            } else {
                // Kind 0 takes 5 only when not rising and no shared attack is in progress.
                if (rising || Enemy.attackState != 0) return false;
               
                	 health -= 5;                
            }
        }
        // Both kinds share this defeat check, and health is clamped so it never stays below 0.
        if (health <= 0) {
            health = 0;
            onDefeat(isDown);
        }
        GameScreen.impactSprite.setPosition(hx, hy);
        GameScreen.impactSprite.paint(GameScreen.g);
        
        return true;
    
    }
}
