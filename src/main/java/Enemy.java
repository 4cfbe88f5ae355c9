import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/** Fighter sprite: kind > 0 selects an AI-driven enemy type, kind 0 uses the shared combo and finisher logic. */
public final class Enemy extends Sprite {
	public static int comboCount;           // direction bias read by actionFromFlags
	public static int attackState;          // attack type currently being played
	
	/**
	 * Shared by all instances, like comboCount and attackState.
	 */
	public static boolean attacking;
	public boolean recovering;
	public int health;            // hp
	public int state;              // AI state
	public boolean facingLeft;
	private boolean jumping;       // airborne after an attack launched from a fall
	private boolean alerted;       // rising part of a jump
	public boolean dashing;
	public boolean bombed;
	public int lives;
	public boolean not_blocked;
	private int riseStep;          // index into riseOffsets while rising
	private int[] riseOffsets;     // upward movement per rising step
	private int stepIndex;         // index into stepSizes
	private int[] stepSizes;       // horizontal movement per step
	private int fallSpeed;         // current downward speed while falling
	
	
	public int frameWidth;
	public int frameHeight;
	
	public int kind;
	public int hitResult;
	public boolean blocked;
	// collision boxes of the current level
	private static int[] boxX;
	private static int[] boxY;
	private static int[] boxW;
	private static int[] boxH;
	
	public int hitX;
	public int hitY;
	public int hitTimer;
	public boolean hitActive;
	
	
	public boolean hitFacing;
	public boolean canSpecial;
	private int idleFrames[];
	private int animFrames[];
	private int moveFrames[];
	private int attackFrames[];
	private int jumpFrames[];
	private int landFrames[];
	private int alertFrames[];	
	private int hitFrames[];
	private int blinkCount;
	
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
		facingLeft = true;
		state = 0;
		blinkCount = 0;
		
		 idleFrames = new int[]{ 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 1, 1, 1   };
		 animFrames = new int[]{ 31, 31, 32, 32, 33, 33, 33 };
		 moveFrames = new int[]{ 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10  };
		 jumpFrames = new int[]{ 2 };
		 landFrames = new int[]{ 21 };
		 alertFrames = new int[]{ 21 };
		 attackFrames = new int[]{ 13, 13, 14, 14, 15, 15, 15, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16 };
		 hitFrames = new int[]{ 29, 29, 29, 30, 30, 30, 30, 30 };		
		
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.kind = kind;
		this.facingLeft = true;
		this.dashing = false;
		// Must run after kind and the default tables are set, because some kinds write into the
		// one-element landFrames and jumpFrames instead of replacing them.
		initKind();
		state = 0;
		
		setFrameSequence(idleFrames);
		// Only kind 0 and negative kinds start stationary.
		not_blocked = kind > 0 ? false : true;
		blocked = false;
		bombed = false;
	}

	// Replaces the default animation and movement tables for the given kind.
	private void initKind() {
		if (kind > 0) {
		switch(kind) {	
		case 1: {
			idleFrames = new  int[] {
					0, 0,0, 0, 0, 0, 0, 0,0 
			};
			
			landFrames[0] = 0;
			
			moveFrames = new  int[] {
					5,6,7,8,9,   10,11,12
			};
			
			jumpFrames = new int[] {
					1, 1,1, 
					2, 2,2,
					3, 3,3,
					4, 4,4, 4,4,4, 4,4
			};
			
			dashing = false;
			// Five entries, so kind 1 can accelerate to stepIndex 4; other kinds top out at index
			// 3.
			stepSizes = new int[] {0,1, 3,  6,8};
			
			}break;
		case 2: {
			idleFrames = new  int[] {
					0, 0,0, 0
			};
			landFrames[0] = 0;
			
			moveFrames = new  int[] {
					2, 3,4,5,6,7,8,9
			};
			
			jumpFrames[0] = 1;
			
		}break;

		case 3: {
			idleFrames = new  int[] {
					0, 0,0
			};
			landFrames[0] = 0;
			
			moveFrames = new  int[] {
					2, 3, 4,5,6,7
			};
			jumpFrames[0] = 1;
			
		}break;
		case 4: {
			idleFrames = new int[] { 0, 0,0, 1,1,1};
			landFrames[0] = 17;
	        moveFrames = new int[]{ 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8  };
	        jumpFrames[0] = 2;
			
		}
		break;
		
		}
		} else if (kind < 0) {
			if (kind == -10) {
				idleFrames = new int[] { 0, 1, 2, 3 };
				// Kind -10 keeps the default land and move tables.
				return;
			}
			landFrames[0] = 0;
			idleFrames = new int[] { 3, 3, 3, 4, 4 };
			moveFrames = new int[] { 5, 6, 7, 8, 9 };
		}
	}

	// Builds the collision boxes for the given level layout.
	public final void loadLayout(int idx) {
		
		int boxXt[];
		int boxYt[];
		int boxWt[];
		int boxHt[];
		
		switch(idx) {
		case -1:
			boxXt = new int[]{
					12, GameScreen.DISPLAY_WIDTH - 12 - 12, 12 
			};
			
			boxYt = new int[]{
					 0, 0, 
					163, 
			};

			boxWt = new int[]{
					12, 12, GameScreen.DISPLAY_WIDTH 
			};
			
			boxHt = new int[]{
					GameScreen.DISPLAY_HEIGHT, GameScreen.DISPLAY_HEIGHT, 12
			};			
			break;
		case 1:
			boxXt = new int[]{
					0,  
					GameScreen.levelWidth,
					12, 
			};
		
			boxYt = new int[]{
				0,  
				0,
				GameScreen.DISPLAY_HEIGHT - 24 + 4,
			};
		
			boxWt = new int[]{
					12,  
					12, 
					GameScreen.levelWidth,
			};
			
			boxHt = new int[]{
					900,
					GameScreen.DISPLAY_HEIGHT,
					12
			};
			break;
		case 3:
			boxXt = new int[]{
					0, 
					GameScreen.levelWidth, 
					12, 
					480, 1200, 1936, 2672, 3408
			};
		
			// Floors lie between GameScreen's five 192 px pits at 288, 1008, 1744, 2480 and 3216:
			// 12 to 288, 480 to 1008, and so on, the last one running to the level's end.
			boxYt = new int[]{
					0,   
					0, 
					GameScreen.DISPLAY_HEIGHT + 4 - 24 + 6,
					GameScreen.DISPLAY_HEIGHT + 4 - 24 + 6,
					GameScreen.DISPLAY_HEIGHT + 4 - 24 + 6,
					GameScreen.DISPLAY_HEIGHT + 4 - 24 + 6,
					GameScreen.DISPLAY_HEIGHT + 4 - 24 + 6,
					GameScreen.DISPLAY_HEIGHT + 4 - 24 + 6,
			};
	
			boxWt = new int[]{
					12, 
					12, 
					276,
					528, 
					544, 
					544, 
					544, 
					GameScreen.levelWidth - 3408
			};
			
			boxHt = new int[]{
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
			boxXt = new int[]{
					0,  GameScreen.levelWidth, 
					12 
			};
			
			
			boxYt = new int[]{
					0,    0, 
					GameScreen.DISPLAY_HEIGHT - 24, 
			};	
			
			
			boxWt = new int[]{
					12,  12, 
					GameScreen.levelWidth 
			};
			
			boxHt = new int[]{
					900, GameScreen.DISPLAY_HEIGHT,
					12 
			};	
			
			break;
				}	
		
		// The boxes are static, so every Enemy shares the layout from the most recent call. The
		// four arrays are parallel and must keep equal lengths.
		boxX = boxXt;
		boxY = boxYt;
		boxW = boxWt;
		boxH = boxHt;		 
		
		 setVisible(true);
	}
	
// Returns the index of the last collision box overlapping the sprite's body, or -1.
private int findObstacle() {
	
	  // Only the middle half of the frame width collides: with frameWidth 40 the body spans x+10
	  // to x+30. The full frame height is used.
	  int left = getX() + frameWidth / 4;
	  int right = left + frameWidth / 2;
      int top = getY();
      int bottom = top + frameHeight;  

	     // Scans from the last box down, so where boxes overlap the higher index is reported. In
	     // every layout indexes 0 and 1 are the side walls and the rest are floors.
	     for(int idx = boxX.length-1; idx >= 0; idx--) {
	    	 
	        int plank_left =  boxX[idx];
	        int plank_top =   boxY[idx];
	        int plank_right =  plank_left + boxW[idx];
	        int plank_bottom =  plank_top + boxH[idx];
	        
	        // Strict comparisons mean touching edges do not overlap, so a sprite placed at boxY -
	        // frameHeight stands on a floor without colliding; callers probe for ground by moving
	        // 1 or 5 px down.
	        if ((plank_left < right) &&
	              (plank_top < bottom) &&
	              (plank_right > left) &&
	              (plank_bottom > top))
	        	return idx;
	     }
	    
	     return -1;
}
	
public final void respawn() {
	health = 50;
	if (!facingLeft) {
		setTransform(Sprite.TRANS_NONE);
		facingLeft = true;
	}

	state = 0;
	setFrameSequence(this.idleFrames);
	if (this.kind > 0) {
		setVisible(true);
		switch (this.kind) {
		case 1: {
			// Kinds 1 to 3 reappear a fixed distance to the right; kind 4 keeps its x.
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

		int idx = findObstacle();
		if (idx >= 0){
			setPosition(getX(), boxY[idx] - frameHeight);
		}

		// On stages 2 and 3, if there is no floor within 5 px below, the enemy steps right one
		// frame width at a time until it meets a box. It is then set on that box two frame widths
		// past its left edge.
		if ((GameScreen.stage == 2 || GameScreen.stage == 3) && getX() < GameScreen.levelWidth) {
			move(0, 5);
			int obstacle = findObstacle();
			if (obstacle < 0) {
			    // Requires some box to the right at this height, otherwise this loop does not end.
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
	
public final void onDefeat(boolean changeFace) {
	if (kind > 0) {
		try {
				  // Starts the sound only if the volume is above zero and it is not already
				  // playing; media errors are logged and ignored.
				  if (GameScreen.volume > 0 && (GameScreen.sounds[2].getState() != Player.STARTED)) GameScreen.sounds[2].start();
				} catch (MediaException exception) {
				  exception.printStackTrace();
				}	
					
		switch (kind) {
		case 1: {
			if (dashing)
				this.animFrames =  new int[] { 21, 21,21, 22,22,22, 22};
			else {

				if (changeFace) {
				this.animFrames =  new int[] { 23, 23,24, 24,25,25, 25};
				}
				else {
					
				this.animFrames =  new int[] { 17, 17,18, 18,19,19, 19};
				}
				
			}
			setFrameSequence(animFrames);
		}
			break;
		case 2: {
			if ((state == 2 && (!changeFace)) || state == 2 || (!changeFace))
				this.animFrames = new int[] { 19, 19,20,20,20, 21};
			else
				this.animFrames = new int[] { 22, 22,23, 23,23, 24};
			setFrameSequence(animFrames);
		}
			break;
		case 3: {
			if ((state == 2 && (!changeFace)) || state == 2 || (!changeFace))
				this.animFrames = new int[] { 13, 13,14, 14,14, 15};
			else
				this.animFrames = new int[] { 16, 16,17, 17,17, 18};
			setFrameSequence(animFrames);
		}
			break;
		case 4: {
			this.animFrames = new int[] { 22,22,23,23,23,24,24,24 };
			setFrameSequence(animFrames);
		}

			break;
		}
		state = 5;
	} else {
		// A kind-0 fighter killed while alerted or falling is moved to y = screenHeight - 130.
		if (alerted || state == 4) {
			setPosition(getX(), GameScreen.DISPLAY_HEIGHT - 130);
		}

		state = 5;
		setFrameSequence(animFrames);
		health = 0;
		// These fields are static, so a kind-0 death clears the combo state for every instance.
		Enemy.comboCount = 0;
		Enemy.attackState = 0;
		Enemy.attacking = false;
		recovering = false;
	}
}
	
// Maps input key flags to an action code; -1 means no action.
private int actionFromFlags(int flags) {
	
	// Bit 256 takes precedence and yields codes 6 to 10, which runAction treats as attacks.
	if ((flags & 256) != 0) {
		if ((flags & 2) != 0)
			return 7;
		else if ((flags & 4) != 0)
			return 9;
		else if ((flags & 32) != 0)
			return 10;
		else
		if ((flags & 64) != 0)
			return 8;
		else
		return 6;
	} else if ((flags & 2) != 0) {
		// For kind 0, a negative comboCount blocks flag 4 movement and a positive one blocks flag
		// 32. Depending on facing, each becomes attack 9 or 10, or no action.
		if ((flags & 4) != 0)
			return kind != 0 || comboCount >= 0 ? 4 : (facingLeft ? 9 : -1);
		else if ((flags & 32) != 0)
			return kind != 0 || comboCount <= 0 ? 5 : (facingLeft ? -1 : 10);
		else
			return 2;
	} else if ((flags & 4) != 0) {
		return kind != 0 || comboCount >= 0 ? 0 : (facingLeft ? 9 : -1);
	} else if ((flags & 32) != 0)
	{
		return kind != 0 || comboCount <= 0 ? 1 : (facingLeft ? -1 : 10);
	}		
	else
	if ((flags & 64) != 0)
		return 3;
	
	return -1;
}
	
// Applies the facing transform and shifts the sprite back out of any collision box.
private void snapOutOfWall() {
	// Turning shifts the sprite one frame width, then steps it 1 px at a time back until no box
	// overlaps.
	if (facingLeft) {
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

private void patrol(boolean walkingLeft) {
	   if (walkingLeft != facingLeft) {
		facingLeft = walkingLeft;
		stepIndex = 0;
		snapOutOfWall();
	}
	// On stages 2 and 3, kinds above 1 do not walk; they turn to facingLeft false and idle.
	if ((GameScreen.stage == 2 || GameScreen.stage == 3) && kind > 1) {
		if (facingLeft) {
			facingLeft = !facingLeft;
			snapOutOfWall();
		}
		setFrameSequence(idleFrames);
		return;
	}
	// facingLeft true moves toward larger x and false toward smaller x; a step that ends inside a
	// box is undone.
	if (facingLeft) {
		move(stepSizes[stepIndex], 0);
		if (findObstacle() >= 0){
			move(-stepSizes[stepIndex], 0);
		}
	} else {
		if (kind == 1 && getX() <= 10)
			runAction(32);
		move(-stepSizes[stepIndex], 0);
		if (findObstacle() >= 0)
			move(stepSizes[stepIndex], 0);
	}
	
	// While rising, only the first five riseOffsets are used, lifting 10+10+8+6+4 = 38 px over
	// five ticks. Hitting a box puts the sprite just below it and starts a fall.
	if (alerted) {
		if (riseStep < 5) {
			move(0, -riseOffsets[riseStep]);
			int idx = findObstacle();
			if (idx >= 0) {
				setPosition(getX(), boxY[idx] + boxH[idx]);
				alerted = false;
				riseStep = 0;
				fallSpeed = 0;
				state = 4;
				setFrameSequence(landFrames);
				return;
			}
			++riseStep;
			return;
		} else {
			alerted = false;
			riseStep = 0;
		}
	} else {
		int idx = findObstacle();
		if (idx >= 0) {
			setPosition(getX(), boxY[idx] - frameHeight);
			return;
		}
		// Probes one pixel down, because standing exactly on a floor does not count as overlap.
		move(0, 1);
			if (findObstacle() >= 0) {
				
				move(0, -1);
			return;
			}
		// On stages 2 and 3, kind 1 turns around at a ledge instead of falling.
		if ((GameScreen.stage == 2 || GameScreen.stage == 3) && kind == 1) {
			move(0, -1);
			if (getX() <= 20)
				runAction(32);
			facingLeft = !facingLeft;
			if (facingLeft)
				runAction(32);
			else
				runAction(4);
			snapOutOfWall();
			return;
		} else if (GameScreen.stage == 3 && blocked) {
			move(0, -1);
			return;
		}
	}
	fallSpeed = 0;
	state = 4;
	setFrameSequence(landFrames);
}

// Advances the state machine for the given input flags; returns true once the death blinking is over.
public final boolean runAction(int flags) {
	int action;
	// The death sequence plays to its last frame, then visibility toggles for 15 ticks (even
	// counts hide) before true is returned.
	if (state == 5) {
		int frame = getFrame() + 0;
		if (frame < animFrames.length - 1) {
			nextFrame();
			blinkCount = 0;
			return false;
		}
		if (blinkCount >= 15) {
			return true;
		}
		setVisible(blinkCount % 2 == 0 ? false : true);
		++blinkCount;
		return false;
	}
	// On stage 3, a standing kind-0 fighter with no floor within 5 px that is not blocked starts
	// falling.
	if (GameScreen.stage == 3 && kind == 0 && state == 0) {
		move(0, 5);
		if (findObstacle() < 0 && !blocked) {
			fallSpeed = 0;
			state = 4;
			setFrameSequence(landFrames);
			return false;
		}
		move(0, -5);
	}
	
	action = actionFromFlags(flags);
	
	if (state == 6) {
		if(jumping)
		{
			// Gravity adds 2 per tick: speeds 2, 4 and 6 drop the sprite 2, 6 and 12 px in total
			// after three ticks.
			fallSpeed += 2;
			move(0, fallSpeed);
			
			int obstacleIdx = findObstacle();
			if (obstacleIdx >= 0) {
				setPosition(getX(), boxY[obstacleIdx] - frameHeight);
				fallSpeed = 0;
				stepIndex = 0;
				state = 0;
				setFrameSequence(idleFrames);
				jumping = false;
				  Enemy.attacking = false;
	                Enemy.attackState = 0;
			}
		}
		
		 else  if (kind != 0 || action <= 6 || Enemy.attacking) {
			
			  nextFrame();
			  

			// hitFrames has 8 entries, so the hit spawns at frame index 4. Finisher type 2 also
			// needs a full kill count.
			if (Enemy.attackState == 4  && getFrame() == hitFrames.length - 4) {
			hitResult = 1;
			beginHit();
		} else if (Enemy.attackState == 5  && GameScreen.sparkCharge == 5 && getFrame() == hitFrames.length - 4) {
			hitResult = 2;
			beginHit();
		}
		
		// Frame index 0 after nextFrame means the sequence wrapped and the attack is over.
		if (getFrame() == 0) {
			state = 0;
			setFrameSequence(idleFrames);
			if (kind == 0) {
			 Enemy.attacking = false;
			 Enemy.attackState = 0;
			}
		}
		} else {
			playAttackFrames(action);
		}
		return false;
	}
	
	
	// Actions below 6, including -1, go through the movement states; while alerted, attack actions
	// do too.
	if (alerted || action < 6) {
		switch (state) {
		case 0: // standing
		{
			switch (action) {
			case 0: {
				if (facingLeft) {
					facingLeft = false;
					stepIndex = 0;
					snapOutOfWall();
				}
				state = 1;
				setFrameSequence(moveFrames);
			}
				return false;
			case 1: {
				if (!facingLeft) {
					facingLeft = true;
					stepIndex = 0;
					snapOutOfWall();
				}
				state = 1;
				setFrameSequence(moveFrames);
			}
				return false;
			case 2:
			case 4: 
			case 5: {
				 if (!alerted) {
					if (action == 4) {
						if (facingLeft) {
							facingLeft = false;
							stepIndex = 4;
							snapOutOfWall();
						}
					} else if (action == 5 && !facingLeft) {
						facingLeft = true;
						stepIndex = 4;
						snapOutOfWall();
					}
					state = 1;
					alerted = true;
					setFrameSequence(alertFrames);
				}
			}
				return false;
			case 3: {
				state = 2;
				dashing = true;
				setFrameSequence(jumpFrames);
			}
				return false;
			}
			nextFrame();
		}
			break;
			
		case 1: {
			switch (action) {
				// Falls through into case 1 after raising the alert.
				case 5:
				if (!alerted) {
					alerted = true;
					setFrameSequence(alertFrames);
				}
			case 1: {
				if (alerted) {
					// While airborne, horizontal speed is capped at index 3.
					if (stepIndex > 3)
						--stepIndex;
					dashing = false;
					patrol(facingLeft);
				} else {
					// Each tick accelerates one step, clamped to the last stepSizes entry.
					++stepIndex;
					if (stepIndex >= stepSizes.length)
						stepIndex = stepSizes.length - 1;
					dashing = false;
					patrol(true);
					nextFrame();
					}
				}
				return false;
			case 2: {
				if (!alerted) {
					alerted = true;
					dashing = false;
					setFrameSequence(alertFrames);
					return false;
				}
				if (stepIndex > 3)
					--stepIndex;
				patrol(facingLeft);
			}
				return false;
			// Falls through into case 0 after raising the alert.
			case 4: {
				if (!alerted) {
					alerted = true;
					setFrameSequence(alertFrames);
				}
			}
			case 0: {
				if (alerted) {
					if (stepIndex > 3)
						--stepIndex;
					dashing = false;
					patrol(facingLeft);
				} else {
					++stepIndex;
					if (stepIndex >= stepSizes.length)
						stepIndex = stepSizes.length - 1;
					patrol(false);
					dashing = false;
					nextFrame();
					}
				}
				return false;
			case 3: {
				if (!alerted) {
					state = 2;
					this.dashing = true;
					setFrameSequence(jumpFrames);
				}
			}
				return false;

			default: {
				// With no input the walk slows one step per tick and then returns to idle.
				if (stepIndex > 0) {
					--stepIndex;
					patrol(facingLeft);
					nextFrame();
				} else if (alerted) {
					patrol(facingLeft);
				} else {
					state = 0;
					setFrameSequence(idleFrames);
				}
			}
			}
		}
		break;
		
		
		case 2: {
			switch (action) {
			case 1: {
				if (!facingLeft) {
					facingLeft = true;
					stepIndex = 0;
					snapOutOfWall();
				} else {
					state = 1;
					setFrameSequence(moveFrames);
				}
			}
				break;
				
			case 0: {
				if (facingLeft) {
					facingLeft = false;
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
			
			
		case 4: {
			fallSpeed += 2;
			// Horizontal momentum carries into the fall; hitting a wall cancels it.
			if (stepIndex > 0) {
				move(facingLeft ? stepSizes[stepIndex] : (-stepSizes[stepIndex]), 0);
				if (findObstacle() >= 0) {
					move(facingLeft ? (-stepSizes[stepIndex]) : stepSizes[stepIndex], 0);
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
			 if (GameScreen.stage == 3 && blocked) {
				fallSpeed = 0;
				stepIndex = 0;
				state = 0;
				setFrameSequence(idleFrames);
			}
		}
			break;

		case 5: {
			int frame = getFrame() + 0;
			if (frame < animFrames.length - 1) {
				nextFrame();
			}}
			
			break;
		}
		
	} else {
		
		// A kind-0 attack while falling becomes a falling attack (state 6 with jumping set), which
		// lands through the gravity branch above.
		if (state == 4) {
            if (kind == 0) {
                jumping = true;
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
    int[] frameData;
    if (kind > 0) {
        switch (kind) {
            case 1:
                // Kind 1 attacking in state 2 reuses its jump sequence as the attack.
                if (state == 2) {
                    setFrameSequence(jumpFrames);
                    dashing = true;
                    state = 6;
                    return;
                }
                dashing = false;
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
            // Kind 4 and any other positive kind enter state 6 without changing the frame
            // sequence.
            default:
                state = 6;
                return;
        }
        setFrameSequence(frameData);
        state = 6;
        return;
    }
    int stateTransform;
    switch (action) {
        case 9:
            if (facingLeft) {
                // An attack restarts only if attackState differs, so repeating the same input does
                // not reset its animation.
                if (attackState != -1) {
                    setFrameSequence(new int[] { 14, 15, 15, 15 });
                    stateTransform = -1;
                    attackState = stateTransform;
                }
                break;
            }
            if (attackState != 2) {
                setFrameSequence(new int[] {  11, 12, 13, 13  });
                stateTransform = 2;
                attackState = stateTransform;
            }
            break;
        case 10:
            if (facingLeft) {
                if (attackState != 2) {
                    setFrameSequence(new int[] {  11, 12, 13, 13  });
                    stateTransform = 2;
                    attackState = stateTransform;
                }
                break;
            }
            if (attackState != -1) {
                setFrameSequence(new int[] {  14, 15, 15, 15  });
                stateTransform = -1;
                attackState = stateTransform;
            }
            break;
        case 8:
            if (attackState != 3) {
                setFrameSequence(new int[] { 26, 26, 27, 27, 28, 28, 28 });
                stateTransform = 3;
                attackState = stateTransform;
            }
            break;
        case 6:
            // A full kill count gives the finisher (attackState 5). Otherwise the special
            // (attackState 4) needs a stage below 4, a life left, canSpecial, and state other than
            // 9.
            if (GameScreen.sparkCharge == 5) {
                setFrameSequence(hitFrames);
                stateTransform = 5;
                attackState = stateTransform;
            } else if (GameScreen.stage < 4 && lives > 0 && canSpecial && GameScreen.state != 9) {
                setFrameSequence(state == 2 ? jumpFrames : hitFrames);
                stateTransform = 4;
                attackState = stateTransform;
            } else {
                if (state == 2) {
                    dashing = true;
                    setFrameSequence(new int[] { 
                        26, 26, 27, 27, 28, 28, 28
                    });
                    stateTransform = 3;
                    attackState = stateTransform;
                } else {
                    attackState = 1;
                  
                    int probe = GameScreen.nextRandomInt(100);
                    
                    
                    // 80% play the first combo; of the remaining 20%, 30% take the short one,
                    // giving 6% and 14%.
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
                stateTransform = 3;
                attackState = stateTransform;
            }
            break;
    }
    state = 6;
}

// Starts a hit projectile in front of the sprite.
private void beginHit() {
		if(kind > 0)	
		{
			hitActive = true;
			hitFacing = facingLeft;
			hitTimer = 0;
			
			// For kind above 0, the hit starts at the right edge when facingLeft, otherwise 5 px
			// left of the sprite; dashing lowers it to mid-height.
			hitX = facingLeft?  getX() + frameWidth: getX() - 5 ;
			hitY = dashing?  getY() + frameHeight/ 2 : getY() + frameHeight/ 4 ;
			
			return;
		}
		
        if (!this.hitActive) {
            if (hitResult == 1) {
                // Finisher type 1 costs a life, and only when no hit is already active.
                lives--;
            }
            this.hitActive = true;
            this.hitFacing = this.facingLeft;
            this.hitTimer = 0;
            
            this.hitX = facingLeft? getX() + this.frameWidth /2 : getX();
            this.hitY = getY() + this.frameHeight/5;
           }
    }

	
	// px/py are the left/top and pw/ph the right/bottom edges of the rectangle.
	public final boolean collidesWith(int px, int py, int pw, int ph) {
		int ex = getX();
		int ew = getX() + frameWidth;
		int ey = getY();
		int eh = getY() + frameHeight;
		// Uses the whole frame with strict edges, unlike findObstacle.
		return ex < pw && ey < ph && ew > px && eh > py;
	}

	// Enemy behaviour relative to the player's x position.
	public final void updateFrame(int playerX, boolean isPunchHit) {
		// Fires at frame index 12 or 13 of whichever sequence is playing; kind 1's jumpFrames and
		// attackFrames both have 17 entries.
		if (kind == 1
				&& (getFrame() == jumpFrames.length - 5 || getFrame() == attackFrames.length - 4)) {
			beginHit();
		}	
		if (state == 5) {
			int frame = getFrame() + 0;
			if (frame < animFrames.length - 1) {
				nextFrame();
				blinkCount = 0;
				return;
			}
			// Enemies blink 10 ticks before respawning, then count a kill capped at 5.
			// histogramLen drops 45 on every kill, even when capped.
			if (blinkCount < 10) {
				setVisible(blinkCount % 2 == 0 ? false : true);
				++blinkCount;
				return;
			}
			respawn();
			
			  ++GameScreen.sparkCharge;
			  GameScreen.histogramLen -= 45;
	        if (GameScreen.sparkCharge > 5) {
				GameScreen.sparkCharge = 5;
			}
			return;
		}
		if (state == 6 && kind > 1) {
			
			nextFrame();
			if (getFrame() == 0) {
				state = 0;
				setFrameSequence(idleFrames);
				recovering = false;
			}
			return;
		}

		if (kind == 1) {
				int ex = getX();
				int ey = getY() + 0;
				   
	            // For playerX 100 the close zone is 100 to 186 and the wide zone 75 to 211. x =
	            // leftMin + 43 (playerX + 18) splits the two sides.
	            int reachRight = playerX + 86;
	            int leftMin = playerX - 25;
	            int reachFar = reachRight + 25;
	            
	            
	            if (ex <= 0) {
	                runAction(32);
	            }
	           
	            if (collidesWith(playerX, ey, reachRight, ey + frameHeight)) {
	                if (facingLeft) {
	                    runAction(32);
	                } else {
	                    runAction(4);
	                }
	                return;
	            }
	            if (collidesWith(leftMin, ey, 
	            		reachFar, ey + frameHeight)) {
	                if (facingLeft) {
	                    if (ex >= leftMin + 43) {
	                        runAction(32);
	                        return;
	                    }
	                    if (state == 6) {
	                        nextFrame();
	                        if (getFrame() == 0) {
	                            state = 0;
	                            setFrameSequence(idleFrames);
	                            recovering = false;
	                        }
	                        return;
	                    }
	                    
	                    // Values 1 to 3 attack with 256, 4 sends 64, and any other value does
	                    // nothing this tick.
	                    switch (GameScreen.nextRandomInt(5)) {
	                        case 1: case 2: case 3:
	                            runAction(256);
	                            return;
	                        case 4:
	                            runAction(64);
	                            return;
	                    }
	                    
	                    return;
	                }
	                
	                if (ex < leftMin + 43) {
	                    runAction(4);
	                    return;
	                }
	                if (state == 6) {
	                    nextFrame();
	                    if (getFrame() == 0) {
	                        state = 0;
	                        setFrameSequence(idleFrames);
	                        recovering = false;
	                    }
	                    return;
	                }
	                
	                switch (GameScreen.nextRandomInt(5)) {
	                    case 1: case 2: case 3:
	                        runAction(256);
	                        return;
	                    case 4:
	                        runAction(64);
	                        return;
	                }
	               
	                return;
	            }
	            
	            if (reachFar < ex) {
	                runAction(4);
	                return;
	            }
	            
	            if (leftMin > ex) {
	                runAction(32);
	            }
	        
				return;
					}
			
		 if ((kind == 2 || kind == 3)) {
			 if (GameScreen.stage == 2 || GameScreen.stage == 3) {
			        int ex = getX();
			        int ey = getY();
			        int px = playerX;
			        int reachRight = px + 55;
			         
			        // Under a punch the enemy reacts within playerX - 55 to playerX + 110; outside
			        // that it drops back to idle.
			        if (isPunchHit) {
			            if (collidesWith(px - 55, ey, 
			            		reachRight + 55, ey + frameHeight)) {
			                if (ex < px + 27) {
			                    move( -55 , 0);
			                    runAction(4);
			                } else {
			                    runAction(32);
			                }
			            } else {
			                state = 0;
			                setFrameSequence(idleFrames);
			            }
			            return;
			        }
			       
			        if (collidesWith(px, ey, reachRight, ey + frameHeight)) {
			            if (facingLeft) {
			                if (ex < px + 27) {
			                    if (kind == 2) {
			                        setPosition(px - 20, getY());
			                    } else {
			                        setPosition(px - 30, getY());
			                    }
			                    // Probes 5 px below the landing spot; with no floor there, the
			                    // enemy is placed on the other side of the player instead.
			                    move(0 , 5);			                   
			                    if (findObstacle() < 0) {
			                    	  move(0, -5);			                    	
			                        facingLeft = false;
			                        snapOutOfWall();
			                        if (kind == 2) {
			                            setPosition(px + 20, getY());
			                        } else {
			                            setPosition(px + 30, getY());
			                        }
			                    }else move(0, -5);			                  
			                    
			                    runAction(256);
			                } else {
			                    facingLeft = false;
			                    snapOutOfWall();
			                    move( 5, 0);
			                    runAction(256);
			                }
			            } else {
			                if (ex < px + 27) {
			                    facingLeft = true;
			                    snapOutOfWall();
			                    move(-5, 0);
			                    runAction(256);
			                } else if (GameScreen.nextRandomInt(10) < 3) {
			                    if (kind == 2) {
			                        setPosition(reachRight - 20, getY());
			                    } else {
			                        setPosition(reachRight - 30, getY());
			                    }
			                    runAction(256);
			                } else {
			                    runAction(64);
			                }
			            }
			        } else if (reachRight < ex) {
			            runAction(4);
			        } else if (px > ex) {
			            runAction(32);
			        } else {
			            runAction(facingLeft ? 32 : 4);
			        }
			        return;
			 }
			 
				int ex = getX();
				int ey = getY();
				   
	            int reachRight = playerX + 55;
	            
	            if (isPunchHit) {
	                if (collidesWith(playerX - 55, ey, 
	                		reachRight + 55, ey + frameHeight)) {
	                    if (ex < playerX + 27) {
	                       
	                        runAction(4);
	                        return;
	                    }
	                    
	                    runAction(32);
	                    return;
	                }
	                
	                state = 0;
	                setFrameSequence(idleFrames);
	                return;
	            }
	            
	            if (collidesWith(playerX, ey, 
	            		reachRight, ey + frameHeight)) {
	                if (facingLeft) {
	                    if (ex < playerX + 27) {
	                        if (kind == 2) {
	                            setPosition(playerX - 20, getY());
	                        } else {
	                            setPosition(playerX - 30, getY());
	                        }
	                        runAction(256);
	                        return;
	                    }
	                    
	                    runAction(32);
	                    return;
	                }
	                
	                if (ex < playerX + 27) {
	                    runAction(4);
	                    return;
	                    
	                }
	                
	                if (GameScreen.nextRandomInt(10) < 3) {
	                    if (kind == 2) {
	                        setPosition(reachRight - 15, getY());
	                    } else {
	                        setPosition(reachRight - 20, getY());
	                    }
	                    runAction(256);
	                    return;
	                }
	                
	                runAction(64);
	                return;
	            }
	            
	            if (reachRight < ex) {
	                runAction(4);
	                return;
	            }
	            
	            if (playerX > ex) {
	                runAction(32);
	                return;
	            }
	            
	            runAction(facingLeft ? 32 : 4);
	            
	            return;
					}
			
		
		}

// Behaviour against another fighter; playerPos may be null.
public final void updateAI(int[] playerPos, Enemy target, boolean targetBusy) {
	if (state == 5) {
		int frame = getFrame() + 0;
		if (frame < animFrames.length - 1) {
			nextFrame();
			blinkCount = 0;
			return;
		}
		if (blinkCount < 15) {
			setVisible(blinkCount % 2 == 0 ? false : true);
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
			recovering = false;
		}
		return;
	}
	
	// The low-health branch runs first, so when playerPos is given, the health 15 to 35 branch
	// only sees health 25 to 35.
	if (playerPos != null && health < 25) {
		if (collidesWith(playerPos[0], playerPos[1], 
				playerPos[0] + 22, playerPos[1] + 19)) {
			runAction(64);
		} else if (playerPos[0] < getX()) {
			runAction(4);
		} else {
			runAction(32);
		}
		return;
	}
	
	if (health > 35) {
		if (!targetBusy) {
			if (target.getX() < getX()) {
				runAction(4);
			} else {
				runAction(32);
			}
		} else if (state == 6) {
		} else if (Enemy.attacking) {
			nextFrame();
		} else {
			approachTarget(target);
		}
		
	} else if (health > 15) {
		if (!targetBusy) {
			if (playerPos != null) {
				if (collidesWith(playerPos[0], playerPos[1], 
						playerPos[0] + 22, playerPos[1] + 19)) {
					runAction(64);
				} else if (playerPos[0] < getX()) {
					runAction(4);
				} else {
					runAction(32);
				}
			} else if (GameScreen.nextRandomInt(10) < 2) {
				runAction(2);
			} else {
				runAction(64);
			}
			return;
		} else if (GameScreen.nextRandomInt(20) < 5) {
			// The bounds at x 50 and 400 push the fighter back toward the middle.
			if (getX() < 50) {
				runAction(32);
				return;
			}
			if (getX() > 400) {
				runAction(4);
				return;
			} else if (facingLeft) {
				runAction(32);
				return;
			} else {
				runAction(4);
				return;
			}
		} else if (state == 6) {
			return;
		}
		
		if (Enemy.attacking) {
			nextFrame();
		} else {
			approachTarget(target);
		}
	} else {
		// Values 2 to 4 attack and still move below; 1 only sends flag 2 and returns.
		switch (GameScreen.nextRandomInt(10)) {
		case 1:
			runAction(2);
			return;
		case 2:
		case 3:
		case 4:
			runAction(64);
			break;
		}

		if (getX() < 50) {
			runAction(32);
			return;
		}
		
		if (getX() > 400) {
			runAction(4);
			return;
		} else if (facingLeft) {
			runAction(32);
			return;
		} else {
			runAction(4);
		}
	}
}
// Turns toward the target, steps next to it and plays a random attack that damages it.
private void approachTarget(Enemy target) {
        int dist;
        int action;
        
        // A target more than 27 px to the left turns this fighter to facingLeft false. It is then
        // placed 35 px from the target.
        if (target.getX() + 27 < getX()) {
            if (facingLeft) {
                facingLeft = false;
                setTransform(Sprite.TRANS_MIRROR);
            }
        } else if (!facingLeft) {
            facingLeft = true;
            setTransform(Sprite.TRANS_NONE);
        }
       
        if (facingLeft) {
            setPosition(target.getX() - 35, getY());
        } else {
            setPosition(target.getX() + 35, getY());
        }
        
        // A target in state 2 is met with action 8 30% of the time.
        action = 6 + GameScreen.nextRandomInt(5);
        
        if (target.state == 2 && GameScreen.nextRandomInt(10) < 3) {
            action = 8;
        }
        
        // Damage lands at once, before the animation. An alerted target takes none, and one in
        // state 2 takes 1 only from action 8. Others take 2 from actions above 6 and 1 from action
        // 6.
        if (!target.alerted) {
            if (target.state == 2) {
            	target.health -= action == 8 ? 1 : 0;
            } else {
            	target.health -= action > 6 ? 2 : 1;
            	
            }
        }
        
        int[] frame_data;
        switch (action) {
            case 6:
                if (state == 2) {
                    frame_data = new int[] { 15, 15, 16, 16, 16 };
                } else if (GameScreen.nextRandomInt(100) < 60) {
                    frame_data = new int[] { 17, 17, 18, 18 };
                } else {
                    dist = GameScreen.nextRandomInt(10);
                    if (dist < 3) {
                        frame_data = new int[] { 8, 8, 11, 11, 11 };
                    } else {
                        frame_data = new int[] { 9, 9, 10, 10 };
                    }
                }
                break;
            case 7:
                frame_data = new int[] {   12, 12, 13, 13, 14, 14 };
                break;
            case 8:
                frame_data = new int[] { 15, 15, 16, 16, 16 };
                break;
            case 9:
                if (facingLeft) {
                	frame_data = new int[] {  19,  20, 21 };
                } else {
                    frame_data = new int[] {   11, 11, 11 };
                }
                break;
            case 10:
                if (facingLeft) {
                    frame_data = new int[] {   11, 11, 11 };
                } else {
                	frame_data = new int[] {  19,  20, 21 };
                }
                break;
            default:
                return;
        }
        state = 6;
        setFrameSequence(frame_data);
	}	

// Applies a strike to this fighter and draws the hit effect; returns whether it connected.
public final boolean hit(boolean isDown, boolean backHit) {
        int impactX = getX() + 20;
        int impactY = getY();
        
        // Dashing enemies ignore strikes.
        if (kind > 0 && dashing) {
            return false;
        }
        
        // && binds tighter, so the strike connects when not isDown, or when neither alerted nor
        // falling.
        if (!alerted && state != 4 || !isDown) {
            if (state == 2 && !isDown && attackState != 3) {
                return false;
            }
            
            if (backHit) {
            	if (facingLeft) {
            		if (state != 2 && !isDown)
            			impactY = getY() + 20;
            		else
            			impactY = getY() + 40;
            		if (kind > 0) {
            			// Kind above 0 loses 25, so two strikes kill from 50; kind 0 loses 4.
            			health -= 25;
            			GameScreen.score += 15;
            		} else {
                        health -= 4;
            		}
                } else {
                	// A struck fighter in state 2 on this side reports a hit but takes no damage.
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
            } else if (!facingLeft) {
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
            
            GameScreen.building.setPosition(impactX, impactY);
            GameScreen.building.paint(GameScreen.g);
            return true;
        }
        
        return false;
    }

// Applies the current attack to this fighter and draws the hit effect; returns whether it connected.
public final boolean strike(int hitType, boolean changeFace) {
	
	int hx = getX() + 25;
	int hy = getY() + 20;	
        
        if (kind > 0) {
            // Except for hitType 2, enemies cannot be hit while alerted, or in state 2 unless
            // attackState is 3.
            if (hitType != 2 && (alerted || state == 2 && attackState != 3)) {
                return false;
            }
            
             // Static and shared by all fighters, like attackState.
             Enemy.attacking = true;
            
            
            try {
             if (GameScreen.volume > 0 && (GameScreen.sounds[1].getState() != Player.STARTED)) GameScreen.sounds[1].start();
           } catch (MediaException exception) {
             exception.printStackTrace();
           }
            
            switch (Enemy.attackState) {
                // Falls through into case 2, so kind 1 loses 30 + 15 = 45 and other kinds 15 (kind
                // 4 loses 2).
                case -1:
                	if(kind == 1)
                		health -= 30;
                case 2:
                	GameScreen.score += 15;
                	// Kind 4 takes 2, 1 and 4 where others take 15, 8 and 20, so 25 type-2 hits
                	// are needed from 50.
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
            
            // No reaction animation plays while walking.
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
            
            GameScreen.building.setPosition(hx, hy);
            GameScreen.building.paint(GameScreen.g);
            
        } else {
            if (hitType == 2) {
                
                if (state != 2) {
                	health -= 4;
                }
                
            } else {
                // Kind 0 takes 5 only when not alerted and no shared attack is in progress.
                if (alerted || Enemy.attackState != 0) return false;
               
                	 health -= 5;                
            }
        }
        if (health <= 0) {
            health = 0;
            onDefeat(changeFace);
        }
        GameScreen.building.setPosition(hx, hy);
        GameScreen.building.paint(GameScreen.g);
        
        return true;
    
    }
}
