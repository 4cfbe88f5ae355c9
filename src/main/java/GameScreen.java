/*
 * Runs the whole game on one GameCanvas as a frame-by-frame state machine covering the intro,
 * menus, text pages, name entry, practice and the playable stages. startGame must run first: it
 * reads saved settings and high scores from the record stores, loads sounds and images, then
 * schedules a GameTask every 75 ms, and updateFrame draws and advances one frame per call
 * according to the static state field. Level play goes from startLevel, which starts a
 * MapLoaderTask on its own timer, to loadLevel, which places doors, pickups, pits and enemies, and
 * then each frame to updateLevel, updateEnemies or updateBoss and finally drawHud. Key input comes
 * both from getKeyStates polling and from the keyPressed and keyReleased callbacks, which only set
 * flags or edit the name buffer for the next frame to act on. All drawing goes through the one
 * static Graphics g, whose translation serves as the level camera and is reset to zero before any
 * screen drawn in screen coordinates.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Game state lives in the fields below and changes only through updateFrame and the key callbacks.
 * Several fields are static and package visible (score, stage, state, g, sounds, impactSprite), so
 * they are shared by every instance and reachable from other classes in the package.
 */
final class GameScreen extends GameCanvas {

    /**
     * World width in pixels, used to clamp the camera, place the stage doors and find the boss
     * stage's exit zone. startLevel sets it to 3792 for stages 1 to 3 and to 480 for LAST_STAGE,
     * so the initial 240 only matters before the first level starts.
     */
    static int levelWidth = 240;
    /**
     * Layout assumes a fixed 176 x 208 screen: clips, HUD positions, centring and wrap widths are
     * computed from these constants, and the canvas size is not queried in this class.
     */
    static final int DISPLAY_WIDTH = 176,
            DISPLAY_HEIGHT = 208;
    /**
     * Screen centre, 88 and 104, computed by halving with a right shift.
     */
    private static final int HALF_WIDTH = DISPLAY_WIDTH >> 1,
            HALF_HEIGHT = DISPLAY_HEIGHT >> 1;
    //selected language of the menus and texts
    private static int language = 2;
    /**
     * The value of language selects one of the three parallel text sets (t_, s_ and e_ prefixes)
     * in every language branch below. language starts at ENGLISH and is not part of the settings
     * record written by saveSettings, so a choice made in the language menu lasts only while the
     * class stays loaded.
     */
    private static final int TRAD_CHINESE = 0,
            SIMP_CHINESE = 1,
            ENGLISH = 2;
    /**
     * Running score carried across levels. saveSettings keeps only its low 24 bits in three bytes,
     * and continuing a saved game rebuilds it from those bytes, so any higher bits are lost across
     * a save.
     */
    static int score;
    /**
     * Bomb meter level; drawHud shows the spark once it reaches 5. It is set back to 0 when a
     * level loads, when a bombed enemy dies, when an explosion finishes and when a thrown shot
     * leaves the screen.
     */
    static int bombCharge;
    /**
     * Current level. Doors move play from stage 1 to 3 and from 3 to LAST_STAGE; the value 2
     * appears only in startLevel's width switch. saveSettings stores it in settings byte 1, and a
     * stored value from 1 to LAST_STAGE enables the continue item.
     */
    static int stage;
    /**
     * Selects which branch of updateFrame runs next; assigning it is how every screen change
     * happens.
     */
    static int state;

    /**
     * STATE_RUN_LEVEL is the largest value, so the state >= STATE_RUN_LEVEL tests in keyPressed
     * and hideNotify are true only while a level is running.
     */
    static final int // Game STATE
            STATE_INIT = 0,
            STATE_MENU = 1,
            STATE_HIGH_SCORES = 2,
            STATE_NEW_GAME = 3,
            STATE_LOAD_LEVEL = 4,
            STATE_ENTER_NAME = 5,
            STATE_ABOUT = 6,
            STATE_HELP_SCREEN = 7,
            STATE_LEVEL_INTRO = 8,
            STATE_PRACTICE = 9,
            STATE_RUN_LEVEL = 13;

    /**
     * State of the previous frame. updateFrame copies state here only while not paused, and
     * pauseGame stores the level state itself, so resumeGame can return to it. STATE_MENU also
     * compares it with state to reload the title image only on the first menu frame; the initial
     * -1 matches no state.
     */
    private int lastState = -1;

    /**
     * Snapshot taken when practice starts from the continue page: whether the player was in state
     * 5 and where it stood. STATE_PRACTICE restores all three when the soft key ends the practice.
     */
    private boolean wasDefeated;
    private int saveX;
    private int saveY;

    /**
     * Sound level, one of 0, 33, 66 or 100 as chosen on the volume page. It is saved as volume /
     * 33 in two bits and restored by multiplying by 33, so 100 is saved as 3 and comes back as 99;
     * menuCursor = volume / 33 still maps 99 to the HIGH item.
     */
    static int volume = 66;
    /**
     * Whether arrow hits and the vibration menu call midlet.vibra; stored in bit 2 of settings
     * byte 0.
     */
    private boolean vibra = true;
    /**
     * True while the in-game menu covers a paused level. While it is set, the back items of the
     * option pages return to MENU_INGAME instead of MENU_MAIN, and the first continue item resumes
     * the level instead of loading the saved stage.
     */
    private boolean paused = false;
    /**
     * Menu page ids; handleMenu switches on menuPage to decide what the selected item does, and
     * each page pairs with one text array per language.
     */
    private static final int // Menu PAGES
            MENU_MAIN = 0,
            MENU_INGAME = 1,
            MENU_OPTIONS = 2,
            MENU_VOLUME = 3,
            MENU_VIBRATION = 4,
            MENU_QUIT_CONFIRM = 5,
            MENU_CONTINUE = 6,
            MENU_LANGUAGE = 7;
    /**
     * Indices into sounds, in the order in which loadSounds creates the players.
     */
    static final int // Sounds
            SOUND_MUSIC = 0,
            SOUND_HIT = 1,
            SOUND_ATTACK = 2;
    /**
     * Bomb explosion flags. explosionPending is set when a thrown bomb reaches an enemy and
     * animates explosionSprite; when that sprite reaches frame 7 it is cleared and explosionEnded
     * is set for one frame, during which each bombed enemy in view is killed and the meter is
     * emptied.
     */
    private static boolean explosionPending = false;
    private static boolean explosionEnded = false;
    /**
     * menuCursor indexes menuItems. handleMenu resets it to 0 after an action except on the volume
     * and vibration pages, where it is preset to the current setting.
     */
    private int menuPage,
            menuCursor;

    /**
     * Array currently listed by handleMenu. It is assigned only the text arrays themselves, not
     * copies, because handleMenu compares it by reference with the yes/no arrays and e_menuLang to
     * choose the layout.
     */
    private String[] menuItems;
    // Menu texts
    private String[] t_menuMain = {"開始", "選擇", "分數", "幫助", "關於", "退出"}, //traditional chinese menu options
            t_menuContinue = {"*繼續", "新遊戲", "練習", "回上頁"},
            t_menuOptions = {"聲音", "振動", "語言", "回上頁"},
            t_menuVolume = {"關", "低", "中", "高", "回上頁"},
            t_switch = {"開", "關", "回上頁"},
            t_yesNo = {"否", "是"},
            t_menuIngame = {"重新開始", "聲音", "振動", "主目錄"},
            t_menuLang = {"繁體中文", "簡體中文", "英文", "回上頁"};
    /**
     * Simplified Chinese texts. Each set has to keep the same length and item order as the other
     * two, since handleMenu acts on menuCursor positions rather than on the strings.
     */
    private String[] s_menuMain = {"开始", "选择", "分数", "帮助", "关于", "退出"}, //simple chinese menu options
            s_menuContinue = {"*继续", "新游戏", "练习", "回"},
            s_menuOptions = {"声音", "振动", "語言", "回"},
            s_menuVolume = {"关", "低", "中", "高", "回"},
            s_switch = {"开", "关", "回"},
            s_yesNo = {"否", "是"},
            s_menuIngame = {"重新开始", "声音", "振动", "主目录"},
            s_menuLang = {"繁体中文", "简体中文", "英文", "回"};
    /**
     * English texts. A leading '*' marks a disabled item that handleMenu neither draws nor lets
     * the cursor stop on; element 0 of the continue arrays is rewritten to add or drop that '*'
     * depending on whether a saved stage exists.
     */
    private String[] e_menuMain = {
        "START",
        "OPTIONS",
        "HIGHSCORES",
        "HELP",
        "ABOUT",
        "EXIT"
    }, //menu options for english language
            e_menuContinue = {
        "*CONTINUE",
        "NEW GAME",
        "PRACTICE",
        "BACK"
    },
            e_menuOptions = {
        "SOUNDS",
        "VIBRATIONS",
        "LANGUAGE",
        "BACK"
    },
            e_menuVolume = {
        "OFF",
        "LOW",
        "MEDIUM",
        "HIGH",
        "BACK"
    },
            e_switch = {
        "ON",
                    "OFF",
        "BACK"
    },
            e_yesNo = {
        "NO",
        "YES"
    },
            e_menuIngame = {
        "RESUME",
        "SOUNDS",
        "VIBRATIONS",
        "MAIN MENU"
    },
            e_menuLang = {
        "TRADITIONAL CHINESE",
                    "SIMPLIFIED CHINESE",
                    "ENGLISH", 
                    "BACK"
    };

    /**
     * Owning MIDlet, used here only for vibration and for shutting the application down from the
     * exit confirmation.
     */
    private KillorbeKilled midlet;
    /**
     * The one Graphics object, taken once in the constructor and shared by all drawing code,
     * including the static drawButtons. Its translation is the level camera, so screens drawn in
     * screen coordinates first undo it with translate(-getTranslateX(), -getTranslateY()).
     */
    static Graphics g;
    /**
     * smallFont draws normal text and unselected menu items; largeFont, the bold variant, marks
     * the selected item and the typed name.
     */
    private Font smallFont;
    private Font largeFont;

    //help and about section
    private String helpControlsTc = "\u63a7\u5236\u9375:~ ~\u8df3  = 2/\u5411\u4e0a\u9375.~~\u5de6 = 4/\u5411\u5de6\u9375~~\u53f3 = 6/\u5411\u53f3\u9375~~\u8e72\u4e0b/\u4e0b = 8/\u5411\u4e0b\u9375~~\u5feb\u901f\u63ee\u52d5 = 2 +\u653b\u64ca\u9375~~\u6162\u901f\u63ee\u52d5 = 8 +\u653b\u64ca\u9375~~\u8ff4\u8e22 =\u5de6/\u53f3 +\u653b\u64ca\u9375~\u6162\u901f\u63ee\u52d5 =\u5de6/\u53f3 +\u653b\u64ca\u9375~~\u523a/\u622e/\u8e22 = 5/\u653b\u64ca\u9375~~\u66ab\u505c =\u53f3\u8edf\u9375.~";
    private String helpControlsSc = "\u63a7\u5236\u952e:~ ~\u8df3 = 2/\u5411\u4e0a\u952e.~~\u5de6 = 4/\u5411\u5de6\u952e.~~\u53f3 = 6/\u5411\u53f3\u952e.~~\u8e72\u4e0b/\u4e0b = 8/\u5411\u4e0b\u952e~~\u5feb\u901f\u6325\u52a8 = 2 +\u653b\u51fb\u952e.~~\u6162\u901f\u6325\u52a8 = 8 +\u653b\u51fb\u952e.~~\u56de\u8e22 =\u5de6/\u53f3 +\u653b\u51fb\u952e.~\u6162\u901f\u6325\u52a8 =\u5de6/\u53f3 +\u653b\u51fb\u952e~~\u523a/\u622e/\u8e22 = 5/\u653b\u51fb\u952e.~~\u6682\u505c =\u53f3\u8f6f\u952e.~";
    /**
     * Help texts are wrapped to 156 px when the help item is chosen and scrolled on the help page;
     * their '~' sequences set the line layout.
     */
    private String helpControlsEn = "CONTROLS:~ ~JUMP = 2/UP key.~~LEFT = 4/LEFT key~~RIGHT = 6/RIGHT key~~DUCK/DOWN = 8/DOWN key~~HIGH SWING = 2 AND FIRE key~~LOW SWING = 8 AND FIRE key~~BACK KICK = LEFT/RIGHT AND FIRE key~LOW SWING = LEFT/RIGHT AND FIRE key~~STAB/KNIFE/KICK = 5/FIRE key~~PAUSE = RIGHT SOFT key.~";
    /**
     * About texts for the three languages, chosen by main-menu item 4 and laid out with the same
     * '~' breaks.
     */
    private String aboutTc = " [\u95dc\u65bc]~  ~\u6bba\u622e\u6230\u5834 1.0\u00a9 2009. ~ ~\u7248\u6b0a\u6240\u6709.~ ~\u904a\u6232\u958b\u767c\u548c\u767c\u884c: NORTHWIND STUDIO.~ ~[CREDITS]~ ~GAME DESIGN : ~Alex Morgan~ ~PROGRAMMERS : ~Alex Morgan~Jamie Lee~ ~ARTISTS : ~Chris Taylor~Sam Carter~Pat Brooks~Robin Hayes~Drew Ellis~ ~PRODUCER : ~Jordan Blake~ ~TESTER :~Casey Quinn";
    private String aboutSc = " [\u5173\u4e8e]~  ~\u6740\u622e\u6218\u573a 1.0\u00a9 2009. ~ ~\u7248\u6743\u6240\u6709.~ ~\u6e38\u620f\u5f00\u53d1\u548c\u53d1\u884c :NORTHWIND STUDIO.~ ~[CREDITS]~ ~GAME DESIGN : ~Alex Morgan~ ~PROGRAMMERS : ~Alex Morgan~Jamie Lee~ ~ARTISTS : ~Chris Taylor~Sam Carter~Pat Brooks~Robin Hayes~Drew Ellis~ ~PRODUCER : ~Jordan Blake~ ~TESTER :~Casey Quinn";
    private String aboutEn = " [ABOUT]~  ~KILL OR BE KILLED 1.0\u00a9 2009. ~ ~ALL RIGHTS RESERVED.~ ~GAME DEVELOPED & PUBLISHED BY NORTHWIND STUDIO.~ ~[CREDITS]~ ~GAME DESIGN : ~Alex Morgan~ ~PROGRAMMERS : ~Alex Morgan~Jamie Lee~ ~ARTISTS : ~Chris Taylor~Sam Carter~Pat Brooks~Robin Hayes~Drew Ellis~ ~PRODUCER : ~Jordan Blake~ ~TESTER :~Casey Quinn";

    /**
     * Shown by showEndMessage after the boss stage is won, just before name entry.
     */
    private String endGameText_tc = "\u606d\u559c!!!~\u4f60\u5df2\u5b8c\u6210\u6bba\u622e\u6230\u5834.\u6240\u6709\u95dc\u5361.~:-)",
            endGameText_sc = "\u606d\u559c!!!~\u4f60\u5df2\u5b8c\u6210\u6740\u622e\u6218\u573a.\u6240\u6709\u5173\u5361.~:-)",
            endGameText_en = "CONGRATULATIONS!!!~You had finished playing Kill or be Killed. Hope you enjoyed it.~:-)";

    /**
     * gameTimer drives the frame loop from startGame and is cancelled only when the player
     * confirms exit. levelTimer runs the current MapLoaderTask every 75 ms and is replaced by each
     * startLevel call.
     */
    private Timer gameTimer,
            levelTimer;
    private Backdrop[] backgroundLevel;  //everything else which is not an enemy or player
    /**
     * The player uses the same Enemy class as the opponents, built from player.png with last
     * constructor argument 0; this file treats 50 as its full health and 5 as its full lives.
     */
    private Enemy player;
    /**
     * Three regular enemies on stages 1 and 3. loadLevel replaces the array with a single boss for
     * LAST_STAGE, which is why STATE_NEW_GAME rebuilds all three.
     */
    private Enemy[] enemies;
    /**
     * Frame size of player.png, passed to the Enemy constructor.
     */
    private static final int PLAYER_IMAGE_WIDTH = 86, PLAYER_IMAGE_HEIGHT = 75;
    /**
     * backgroundImage first holds the intro logo (lg.png) and, from intro frame 0 on, the menu
     * backdrop, which the menu and text screens draw. introTileImage fills the screen in the
     * second intro phase.
     */
    private Image backgroundImage = null;
    private Image introTileImage = null;
    private Image titleImage = null;
    private Image heroImage = null;
    /**
     * Names from the score store; null means the next high score frame rereads them, which is how
     * a newly saved score shows up.
     */
    private String highScoreNames[] = null;
    private int highScores[] = new int[5];

    /**
     * Arrow images for enemy 0's shots; lArrow's width locates the tip of a left-flying arrow for
     * the hit test.
     */
    private Image rArrow, lArrow;
    /**
     * Three slots but only two are loaded: 0 is the player's health icon and 1 the boss icon shown
     * on LAST_STAGE.
     */
    private Image[] statBars;
    private Image livesIcon;
    private Image sliderImage;
    private Image spikeImage;
    private Image bombImage;
    private Image handBombImage;
    //half transparent copy of the bomb, showing the charge
    private Image bombChargeImage;
    private Image sparkImage;
    private Image healthImage;
    /**
     * Shared sprites, each repositioned before it is painted. knifeSprite animates the thrown
     * knife, explosionSprite the bomb blast and knifePickupSprite every knife pickup in turn.
     */
    static Sprite impactSprite;
    private static Sprite knifeSprite;
    private static Sprite explosionSprite;
    private static Sprite knifePickupSprite;
    /**
     * Position of the stage 3 slider. Only one slider exists at a time, so all pits share these
     * coordinates and sliderPit says which pit they belong to.
     */
    private int sliderX;
    private int sliderY;
    //index of the pit whose slider is active
    private int sliderPit = -1;
    /**
     * Direction of the slider, 1 or -1; each frame the slider moves sliderInc * 4 px.
     */
    private int sliderInc = 1;
    /**
     * Set on LAST_STAGE when the boss is dead and the player reaches the exit zone;
     * STATE_RUN_LEVEL then shows the end message instead of updating the level.
     */
    private boolean levelFinished = false;
    /**
     * ARGB copy of bomb.png, rebuilt by drawHud every frame; its length is the bombFadeEnd value
     * that means an empty meter.
     */
    private int[] bombPixels;
    /**
     * Pixels from index 100 up to bombFadeEnd are drawn half transparent in the HUD bomb.
     * bombPixels.length makes the whole bomb look uncharged; smaller values leave more of it
     * opaque.
     */
    static int bombFadeEnd = 0;
    /**
     * Intro timeline, counted after the increment at the top of STATE_INIT: frames -68 to -41 wipe
     * in the logo, -40 to -1 draw the tile pattern, 0 loads the menu backdrop, and 1 draws the
     * first menu frame and switches to STATE_MENU. wipeSize is the half-size or width of the
     * growing clip.
     */
    private int introTimer = -69,
            wipeSize = 20;
    /**
     * Wipe shape, 0 to 4, drawn at random in the constructor for the intro and again for each
     * level intro.
     */
    private int transitionType;
    /**
     * Horizontal offset of the menu backdrop, which is drawn twice side by side. It steps 0, -5,
     * ... -175 and then snaps back to 0.
     */
    private int scrollX = 0;
    /**
     * Door rectangles as {x1, y1, x2, y2}, passed straight to player.collidesWith; doorVis turns a
     * door off once it is used.
     */
    private int[][] doors;
    private boolean[] doorVis;
    /**
     * Pickup positions as {x, y} in world pixels; the matching Visible flags hide taken pickups.
     */
    private int[][] healthPickups;
    private int[][] knifePickups;
    /**
     * Stage 3 pit positions as {x, y}; spike.png is drawn there and a pit counts as in view across
     * 192 px from its x.
     */
    private int[][] pits;
    private boolean[] healthVisible;
    private boolean[] knifeVisible;
    /**
     * Per pit, true once the slider has been placed for that pit while it is in view; cleared when
     * the pit leaves the view so a return places the slider again.
     */
    private boolean[] sliderPlaced;
    /**
     * Milliseconds before a taken boss-stage health pickup reappears. Every reappearance adds
     * 1000, up to 20000, and it is not reset when a level loads.
     */
    private int delayNext = 5000;
    /**
     * For each pickup, the time when it becomes visible again.
     */
    private long[] healthReturnTime;
    //pickup currently offered to the boss, -1 if none
    private int healthIndex;
    /**
     * Time before which key polling is skipped: 500 ms between menu actions, 50 ms on the
     * scrolling text pages and 200 ms after leaving them.
     */
    private long keypadDelay = -1;
    /**
     * Set while the yes/no page asks whether to drop saved progress for a new game; confirmingExit
     * is set while it asks whether to exit.
     */
    private boolean confirmingNewGame;
    private boolean confirmingExit;
    /**
     * Matches the length of name_array and the six name bytes of each score record.
     */
    private static int max_name_length = 6;
    /**
     * True while keyReleased edits the name; clearing it (OK or the left soft key with at least
     * one letter) makes STATE_ENTER_NAME save the score on its next frame.
     */
    private boolean inputName;
    /**
     * Name buffer padded with spaces; saveScore stores all six chars, so a short name keeps its
     * trailing spaces.
     */
    private char[] name_array = {' ', ' ', ' ', ' ', ' ', ' '};
    /**
     * Slot the next new letter goes to; keyReleased moves it back one step when a repeat tap
     * changes the letter just written.
     */
    private int current_char_index;
    /**
     * Number of repeat taps on lastNameKeyPressed within the multi-tap window; it picks the letter
     * on that key.
     */
    private int tapCount;
    private int lastNameKeyPressed = -1;
    /**
     * End of the multi-tap window for name entry; pauseGame and the intro also set it.
     */
    private long read_delay;
    /**
     * Length of the multi-tap window in ms.
     */
    private static long WRITE_DELAY = 2000;
    /**
     * Set by keyPressed for the left soft key and consumed by whichever screen runs next; screens
     * clear it when they act on it or switch state.
     */
    private boolean softKeyPressed;

    /**
     * Players for music, hit and attack sounds, created once by loadSounds and reused when only
     * the volume changes.
     */
    static Player[] sounds;
    //variables fot the recordstore
    private RecordStore rs;
    /**
     * Settings record layout: byte 0 holds the volume level in bits 0 and 1 and vibration in bit
     * 2, byte 1 the stage, bytes 2 to 4 the score, least significant byte first.
     */
    private byte[] bytes_settings = new byte[5];
    //canvas font variables
    private int charWidth, lineHeight;
    /**
     * Four 8 x 8 frames drawn at the corners of the transition box.
     */
    private Sprite transitionSprite;
    /**
     * Current side length of the growing box in runTransition; callers set it to 0 before entering
     * a screen so the animation restarts.
     */
    private int transitionCounter;
    /**
     * Output of wrapText, up to 150 lines; slots past the text are null and drawTextLines skips
     * them.
     */
    private String[] wrappedLineArray;
    /**
     * Lines that fit one page, computed by drawTextLines and used by the help and about screens to
     * stop scrolling.
     */
    private int linesInPage;
    private int textLineCount;
    /**
     * Index of the first line shown on a text page.
     */
    private int firstLineIndex;
    /**
     * Soft-key and hint images: 1 is drawn bottom left as select, 2 and 3 bottom right as cancel
     * and pause, 4 and 5 as the up and down hints.
     */
    private Image[] buttonImages;
    /**
     * Loader for the current level; STATE_LOAD_LEVEL waits until its step is above 0.
     */
    private MapLoaderTask mapLoader;
    /**
     * State shared by nextRandomInt and randomOffset; seeded from the clock in the constructor.
     */
    private static int seed;

    /**
     * Boss stage; comparisons against it choose the single-screen boss logic, HUD and texts.
     */
    static final int LAST_STAGE = 4;

    /**
     * super(false) keeps key events flowing to keyPressed and keyReleased, which name entry and
     * the soft keys depend on. The constructor only seeds the random generator, clears the screen
     * and picks the intro wipe; startGame loads everything else.
     */
    GameScreen(KillorbeKilled midlet) {
        super(false);
        setFullScreenMode(true);
        seed = (int) System.currentTimeMillis();
        //set the reference to the central controller
        this.midlet = midlet;
        g = this.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
        // Picks the intro wipe shape, 0 to 4.
        transitionType = nextRandomInt(5);
    }

    /**
     * Starts the game and creates the assets and settings
     */
    final void startGame() {
        // Both fonts are small; the bold one marks the selected menu item and the typed name.
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        boolean settingsRead = true;
        try {
            // Record 1 of JDB holds the five settings bytes. On a first run the store is empty,
            // getRecord throws and the finally still closes the store; settingsRead then becomes
            // false and the field defaults remain.
            rs = RecordStore.openRecordStore("JDB", true);
            try {
                bytes_settings = rs.getRecord(1);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception ex3) {
            System.out.println("cant open settings recordStore for reading" + ex3);
            settingsRead = false;
        }
        // Worked example: byte 0 = 0x06 gives level 2, volume 66, and has bit 2 set, so vibration
        // is on.
        if (settingsRead) {
            //recover settings
            volume = (bytes_settings[0] & 0x03) * 33;
            if ((bytes_settings[0] & 0x4) == 0) {
                vibra = false;
            } else {
                vibra = true;
            }
            stage = bytes_settings[1];
            // A saved stage from 1 to LAST_STAGE enables the continue item by dropping its '*';
            // any other value keeps it disabled. Only the current language's array is changed.
            if (stage > 0 && stage <= LAST_STAGE) {
                if (language == TRAD_CHINESE) {
                    t_menuContinue[0] = "繼續";
                } else if (language == SIMP_CHINESE) {
                    s_menuContinue[0] = "继续";
                } else {
                    e_menuContinue[0] = "CONTINUE";
                }
            } else {
                if (language == TRAD_CHINESE) {
                    t_menuContinue[0] = "*繼續";
                } else if (language == SIMP_CHINESE) {
                    s_menuContinue[0] = "*继续";
                } else {
                    e_menuContinue[0] = "*CONTINUE";
                }
            }
        }

        try {
            //open and initialise the score db
            rs = RecordStore.openRecordStore("JScoresDB", true);
            // The score store must hold five records, since loadHighScores and saveScore read
            // records 1 to 5 directly; a new store gets five 14-byte records of zeros, which stay
            // hidden because zero scores are not drawn.
            if (rs.getNumRecords() > 0) {
                rs.closeRecordStore();
            } else {
                byte[] bytes_scores = new byte[14];
                rs.addRecord(bytes_scores, 0, 14);
                rs.addRecord(bytes_scores, 0, 14);
                rs.addRecord(bytes_scores, 0, 14);
                rs.addRecord(bytes_scores, 0, 14);
                rs.addRecord(bytes_scores, 0, 14);
                rs.closeRecordStore();
            }
        } catch (Exception ex4) {
            System.out.println("cant write into rs : " + ex4);
        }
        // Sounds and images are loaded before the frame timer starts, so its first run, with no
        // delay, finds them ready; it then repeats every 75 ms.
        loadSounds();
        // STATE_INIT starts the intro sequence driven by introTimer.
        state = STATE_INIT;
        loadImages();

        gameTimer = new Timer();
        gameTimer.scheduleAtFixedRate(new GameTask(this), 0, 75);
    }

    /**
     * Loads required gui image objects
     */
    private void loadImages() {
        // Fills highScores early; the returned names are discarded and the high score screen reads
        // them again.
        loadHighScores(highScores);
        try {
            Image big = Image.createImage("/player.png");
            player = new Enemy(big, PLAYER_IMAGE_WIDTH, PLAYER_IMAGE_HEIGHT, 0);
            // Title artwork follows the language at load time; STATE_MENU reloads it when the menu
            // is entered.
            if (language == TRAD_CHINESE) {
                titleImage = Image.createImage("/title_t.png");
            } else if (language == SIMP_CHINESE) {
                titleImage = Image.createImage("/title_s.png");
            } else {
                titleImage = Image.createImage("/title.png");
            }
            heroImage = Image.createImage("/hero.png");
            healthImage = Image.createImage("/h.png");
            sliderImage = Image.createImage("/slider.png");
            spikeImage = Image.createImage("/spike.png");
            statBars = new Image[3];
            statBars[0] = Image.createImage("/ph.png");
            statBars[1] = Image.createImage("/mh.png");
            livesIcon = Image.createImage("/k.png");
            buttonImages = new Image[6];
            buttonImages[0] = Image.createImage("/use.png");
            buttonImages[1] = Image.createImage("/ok.png");
            buttonImages[2] = Image.createImage("/cancel.png");
            buttonImages[3] = Image.createImage("/pause.png");
            buttonImages[4] = Image.createImage("/up.png");
            buttonImages[5] = Image.createImage("/down.png");
            // box.png holds the four corner frames used by runTransition.
            transitionSprite = new Sprite(Image.createImage("/box.png"), 8, 8);

            // Frame sizes per enemy sheet; the last constructor argument is 1, 2 or 3 for the
            // three enemies.
            enemies = new Enemy[3];
            enemies[0] = new Enemy(Image.createImage("/e1.png"), 49, 65, 1);
            enemies[1] = new Enemy(Image.createImage("/e2.png"), 82, 74, 2);
            enemies[2] = new Enemy(Image.createImage("/e3.png"), 70, 74, 3);

            rArrow = Image.createImage("/arrow1.png");
            lArrow = Image.createImage("/arrow2.png");
            bombImage = Image.createImage("/bomb.png");
            // The bomb icon's pixels are read into bombPixels, and from index 140 on each pixel
            // gets alpha 0x80 while keeping its low 24 colour bits, giving the first faded icon.
            // drawHud rebuilds this image every frame starting from index 100.
            bombPixels = new int[bombImage.getWidth() * bombImage.getHeight()];
            bombImage.getRGB(bombPixels, 0, bombImage.getWidth(), 0, 0, bombImage.getWidth(), bombImage.getHeight());
            bombFadeEnd = bombPixels.length;
            for (int i = 140; i < bombFadeEnd; i++) {
                bombPixels[i] = (bombPixels[i] & 0xFFFFFF) + (128 << 24); //set the alpha value to 0x80
            }
            bombChargeImage = Image.createRGBImage(bombPixels, bombImage.getWidth(), bombImage.getHeight(), true);
            sparkImage = Image.createImage("/spark.png");
            // 101 x 65 frames; updateEnemies treats frame 7 as the end of the blast.
            explosionSprite = new Sprite(Image.createImage("/explosion.png"), 101, 65);

            handBombImage = Image.createImage("/handBomb.png");
            impactSprite = new Sprite(Image.createImage("/bld.png"), 21, 23);
            knifeSprite = new Sprite(Image.createImage("/knife.png"), 15, 15);
            knifePickupSprite = new Sprite(Image.createImage("/knifef.png"), 27, 9);

        } catch (IOException ex3) {
            // An IOException stops the rest of this block, so every image after the failing one
            // stays null.
            System.out.println("error while creating gameAssets");
            ex3.printStackTrace();
        }

        // Loaded in a separate try so the intro images do not depend on the game assets above.
        try {
            backgroundImage = Image.createImage("/lg.png");
            introTileImage = Image.createImage("/b.png");
        } catch (IOException ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Renders the screen and advances the game state
     */
    final void updateFrame() {
        switch (state) {
            case STATE_INIT:
                // introTimer is advanced before the checks, so the starting value -69 gives -68 on
                // the first frame.
                this.introTimer++;
                // 28 frames of wipe, from -68 to -41, each drawing the logo through a clip that
                // grows with wipeSize.
                if (introTimer < -40) {
                    switch (this.transitionType) {
                        case 0:
                            // Case 0 draws the logo into the left strip here and into the right
                            // strip after the switch. The two strips grow inward by 5 px a frame
                            // (176 / 30).
                            g.setClip(0, 0, this.wipeSize, DISPLAY_HEIGHT);
                            g.drawImage(backgroundImage, HALF_WIDTH, HALF_HEIGHT, g.HCENTER | g.VCENTER);
                            g.setClip(DISPLAY_WIDTH - this.wipeSize, 0, this.wipeSize, DISPLAY_HEIGHT);
                            wipeSize += DISPLAY_WIDTH / 30;
                            break;
                        // A horizontal band centred vertically, 2 * wipeSize high, growing 6 px
                        // (208 / 30) on each side per frame.
                        case 2:
                            g.setClip(0, HALF_HEIGHT - this.wipeSize, DISPLAY_WIDTH, this.wipeSize << 1);
                            wipeSize += DISPLAY_HEIGHT / 30;
                            break;
                        case 3:
                            g.setClip(HALF_WIDTH - this.wipeSize, 0, this.wipeSize << 1, DISPLAY_HEIGHT);
                            wipeSize += DISPLAY_WIDTH / 30;
                        // Types 1 and 4 use a centred square of side 2 * wipeSize, growing 6 px
                        // per side each frame.
                        default:
                            g.setClip(HALF_WIDTH - this.wipeSize, HALF_HEIGHT - this.wipeSize, this.wipeSize << 1, this.wipeSize << 1);
                            wipeSize += DISPLAY_HEIGHT / 30;
                            break;
                    }

                    // Draws the logo through whatever clip the switch left; for type 0 that is the
                    // right strip.
                    g.drawImage(backgroundImage, HALF_WIDTH, HALF_HEIGHT, g.HCENTER | g.VCENTER);
                } else if (introTimer >= -40 && introTimer < 0) {
                    // 40 frames, -40 to -1: sixteen copies of b.png 20 px apart cover y 0 to 300,
                    // more than the 208 px screen.
                    g.setClip(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
                    for (int i = 0; i < 16; i++) {
                        g.drawImage(introTileImage,
                                DISPLAY_WIDTH / 2,
                                i * 20,
                                g.HCENTER | g.TOP);
                    }

                } else if (introTimer == 0) {
                    // Frame 0 swaps the logo for the scrolling menu backdrop.
                    try {
                        backgroundImage = Image.createImage("/ms.png");
                    } //main menu
                    catch (Exception ex2) {
                        System.out.println("cant find menuscreen");
                        ex2.printStackTrace();
                    }
                } else if (introTimer > 30 && introTimer < 83) {
                    g.drawImage(backgroundImage, scrollX, 0, 0);
                    g.drawImage(backgroundImage, scrollX + DISPLAY_WIDTH, 0, 0);
                    g.drawImage(heroImage, 0, 80, 0);
                    g.drawImage(titleImage, 10, 10, 0);

                    this.scrollX = this.scrollX - 5;
                    if (scrollX < -DISPLAY_WIDTH) {
                        this.scrollX = 0;

                    }
                } else {

                    // Reached at introTimer 1: draws a first menu frame, resets score, bomb meter
                    // and the intro counters, and enters the main menu.
                    g.setClip(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
                    g.drawImage(backgroundImage, scrollX, 0, 0);
                    g.drawImage(backgroundImage, scrollX + DISPLAY_WIDTH, 0, 0);
                    g.drawImage(heroImage, 0, 80, 0);
                    g.drawImage(titleImage, 10, 10, 0);

                    scrollX = scrollX - 5;
                    if (scrollX < -DISPLAY_WIDTH) {
                        this.scrollX = 0;
                    }

                    bombCharge = score = 0;
                    introTimer = 0;
                    wipeSize = 0;
                    if (language == TRAD_CHINESE) {
                        menuItems = t_menuMain;
                    } else if (language == SIMP_CHINESE) {
                        menuItems = s_menuMain;
                    } else {
                        menuItems = e_menuMain;
                    }
                    menuPage = MENU_MAIN;
                    this.read_delay = System.currentTimeMillis() + 200;
                    state = STATE_MENU;
                    // Starts the looping music if sound is on and it is not already playing.
                    if (volume > 0 && sounds[SOUND_MUSIC].getState() != Player.STARTED) {
                        try {
                            sounds[SOUND_MUSIC].start();
                        } catch (MediaException e) {
                            e.printStackTrace();
                        }
                    }
                }

                break;

            case STATE_MENU:

                // Returning from a level leaves the camera translation on g; it is cleared before
                // the menu is drawn.
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.drawImage(backgroundImage, scrollX, 0, 0);
                g.drawImage(backgroundImage, scrollX + DISPLAY_WIDTH, 0, 0);
                g.drawImage(heroImage, 0, 80, 0);

                try {
                    // The title is reloaded only on the first menu frame after another state, so a
                    // language picked in the options menu shows its title only after the menu is
                    // left and entered again.
                    if (lastState != state) {
                        if (language == TRAD_CHINESE) {
                            titleImage = null;
                            titleImage = Image.createImage("/title_t.png");
                        } else if (language == SIMP_CHINESE) {
                            titleImage = null;
                            titleImage = Image.createImage("/title_s.png");
                        } else {
                            titleImage = null;
                            titleImage = Image.createImage("/title.png");
                        }
                    }
                    g.drawImage(titleImage, 10, 10, 0);
                } catch (Exception ex2) {
                    System.out.println("title image not found");
                    ex2.printStackTrace();
                }
                // Same scroll as the intro; the backdrop keeps moving while menus are shown.
                scrollX = scrollX - 5;
                if (scrollX < -DISPLAY_WIDTH) {
                    this.scrollX = 0;
                }

                // With confirmingNewGame set, warn that a new game drops the saved progress; otherwise ask
                // the exit question.
                if (menuPage == MENU_QUIT_CONFIRM) {
                    if (confirmingNewGame) {
                        if (language == TRAD_CHINESE) {
                            g.drawString("你將會失去現在的進度", HALF_WIDTH + 16, 48, g.TOP | g.HCENTER);
                            g.drawString("確定", HALF_WIDTH + 48, 64, g.TOP | g.HCENTER);
                        } else if (language == SIMP_CHINESE) {
                            g.drawString("你将会失去现在的进度", HALF_WIDTH + 16, 48, g.TOP | g.HCENTER);
                            g.drawString("在的进度", HALF_WIDTH + 48, 64, g.TOP | g.HCENTER);
                        } else {
                            g.drawString("YOU WILL LOSE YOUR", HALF_WIDTH + 16 + 5, 58, g.TOP | g.HCENTER);
                            g.drawString("CURRENT PROGRESS!", HALF_WIDTH + 16 + 5, 74, g.TOP | g.HCENTER);
                        }
                    } else {
                        if (language == TRAD_CHINESE) {
                            g.drawString("確定?", HALF_WIDTH + 16, 48, g.TOP | g.HCENTER);
                        } else if (language == SIMP_CHINESE) {
                            g.drawString("确定?", HALF_WIDTH + 16, 48, g.TOP | g.HCENTER);
                        } else {
                            g.drawString("ARE U SURE?", HALF_WIDTH + 16, 64, g.TOP | g.HCENTER);
                        }
                    }
                } else {
                    // A paused level shows a notice above the in-game menu.
                    if (paused) {
                        if (language == TRAD_CHINESE) {
                            g.drawString("遊戲暫停", HALF_WIDTH + 16, 63, g.TOP | g.HCENTER);
                        } else if (language == SIMP_CHINESE) {
                            g.drawString("游戏暂停", HALF_WIDTH + 16, 63, g.TOP | g.HCENTER);
                        } else {
                            g.drawString("GAME PAUSED", HALF_WIDTH + 16, 63, g.TOP | g.HCENTER);
                        }
                    }
                }
                // handleMenu reads keys, may change state or menuPage and draws the items; the
                // rest of this frame still finishes on the menu backdrop.
                handleMenu();
                drawButtons(buttonImages[1], null);

                break;

            case STATE_HIGH_SCORES:

                g.drawImage(backgroundImage, 0, 0, 0);
                // Names are read once per visit; leaving the screen sets highScoreNames back to
                // null so the next visit rereads the store.
                if (highScoreNames == null) {
                    highScoreNames = loadHighScores(highScores);
                }

                // runTransition returns false while its box still grows; the table and the keys
                // only take effect once the box is full.
                if (runTransition()) {
                    for (int i = 0; i < 5; i++) {
                        // Rows are 16 px apart from y 60, so rank 3 (i = 2) sits at y 92; entries
                        // with a zero score are not drawn.
                        if (highScores[i] > 0) {
                            g.setFont(smallFont);
                            g.drawString(highScoreNames[i], 25, 60 + (i << 4), Graphics.LEFT | Graphics.TOP);
                            g.drawString("" + highScores[i], 160, 60 + (i << 4), Graphics.RIGHT | Graphics.TOP);
                        }

                    }
                    drawTextLines(DISPLAY_WIDTH / 2, 30, Graphics.TOP | Graphics.HCENTER, 2, 0xFFFFFF, DISPLAY_HEIGHT - 60);
                    drawButtons(buttonImages[1], null);
                    // keyState keeps the raw key bits unless the 50 ms throttle has passed; raw
                    // bits are never negative, so only the mapped -5 or the soft key can match the
                    // exit test below.
                    int keyState = getKeyStates();
                    if (keypadDelay < System.currentTimeMillis()) {
                        keypadDelay = System.currentTimeMillis() + 50;
                        keyState = getKeyStates();
                        if ((keyState & GameCanvas.UP_PRESSED) != 0) {
                            keyState = -1;
                        } else if ((keyState & GameCanvas.DOWN_PRESSED) != 0) {
                            keyState = 1;
                        } else if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
                            keyState = -5;
                        }
                    }
                    // Fire or the left soft key returns to the main menu with a 200 ms key pause.
                    if (keyState == -5 || (softKeyPressed)) {
                        menuCursor = 0;
                        paused = false;
                        if (language == TRAD_CHINESE) {
                            menuItems = t_menuMain;

                        } else if (language == SIMP_CHINESE) {
                            menuItems = s_menuMain;
                        } else {
                            menuItems = e_menuMain;
                        }
                        menuPage = MENU_MAIN;
                        keypadDelay = System.currentTimeMillis() + 200;
                        state = STATE_MENU;
                        highScoreNames = null;
                        softKeyPressed = false;
                        // Clears the presses latched by getKeyStates so this press is not read
                        // again by the menu.
                        getKeyStates();
                    }
                }
                break;
            case STATE_NEW_GAME:
                // A new game starts at stage 1 with full health (50) and zero score.
                stage = 1;
                this.player.health = 50; //refresh the players health
                // Rebuilt because LAST_STAGE replaces the array with a single boss.
                enemies = new Enemy[3];
                try {
                    enemies[0] = new Enemy(Image.createImage("/e1.png"), 49, 65, 1);
                    enemies[1] = new Enemy(Image.createImage("/e2.png"), 82, 74, 2);
                    enemies[2] = new Enemy(Image.createImage("/e3.png"), 70, 74, 3);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                score = 0;
                firstLineIndex = 0;
                transitionCounter = 0;
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                // startLevel starts the map loader; the case then falls through so the loading
                // check runs on this frame.
                startLevel();
                state = STATE_LOAD_LEVEL;
                // falls through to wait for the level to load
            case STATE_LOAD_LEVEL:
                levelFinished = false;
                bombCharge = 0;
                explosionPending = false;
                explosionEnded = false;
                explosionSprite.setFrame(0);

                bombFadeEnd = bombPixels.length;
                try {
                    sounds[SOUND_MUSIC].stop();
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }

                // Once the loader reports progress, loadLevel places the objects and the level
                // intro starts with a fresh wipe type and counters.
                if (mapLoader.step > 0) {
                    loadLevel(); //load the level
                    state = STATE_LEVEL_INTRO;

                    this.transitionType = nextRandomInt(5);
                    wipeSize = 0;
                    introTimer = 0;
                    // Drops keys latched during loading.
                    getKeyStates();
                } else {
                    // Until then only a loading line is drawn at the bottom of the screen.
                    if (language == TRAD_CHINESE) {
                        g.drawString("載入中...", HALF_WIDTH, DISPLAY_HEIGHT - 10, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (language == SIMP_CHINESE) {
                        g.drawString("體入中...", HALF_WIDTH, DISPLAY_HEIGHT - 10, Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        g.drawString("Loading...", HALF_WIDTH, DISPLAY_HEIGHT - 10, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }
                break;

            case STATE_ENTER_NAME:
                g.drawImage(backgroundImage, 0, 0, 0);
                if (runTransition()) {
                    // The prompt prepared by the caller through wrapText is drawn first, then the
                    // name box.
                    g.setColor(0xD0FCFA);
                    g.setFont(smallFont);
                    drawTextLines(DISPLAY_WIDTH / 2, 40, Graphics.TOP | Graphics.HCENTER, 2, 0xFFFFFF, DISPLAY_HEIGHT - 80);
                    // the letter is accepted once the multi-tap delay is over
                    if (current_char_index < max_name_length - 1 && name_array[current_char_index] != ' '
                            && read_delay < System.currentTimeMillis()) {
                        current_char_index++;
                        tapCount = 0;
                    }
                    // Name box, 80 x 20 px, just below the screen centre.
                    g.drawRect(HALF_WIDTH - 40, HALF_HEIGHT + 30, 80, 20);
                    g.setFont(largeFont);
                    String name = new String(name_array);
                    g.drawString(name, HALF_WIDTH - 35, HALF_HEIGHT + 33, 0);
                    // The underscore sits after the typed letters, measured with largeFont; the OK
                    // and cancel hints appear once there is at least one letter.
                    if (current_char_index > 0) {
                        drawButtons(buttonImages[1], buttonImages[2]);
                        g.drawString("_", HALF_WIDTH - 35 + largeFont.charsWidth(name_array, 0, current_char_index), HALF_HEIGHT + 27, 0);
                    } else {
                        g.drawString("_", HALF_WIDTH - 35, HALF_HEIGHT + 27, 0);
                    }
                    // keyReleased has cleared inputName: the score is saved, the high score page
                    // is prepared and the continue item is enabled.
                    if (!inputName) {
                        saveScore();
                        highScoreNames = null;
                        if (language == TRAD_CHINESE) {
                            textLineCount = wrapText("分數", DISPLAY_WIDTH - 20, 0);
                        } else if (language == SIMP_CHINESE) {
                            textLineCount = wrapText("分数", DISPLAY_WIDTH - 20, 0);
                        } else {
                            textLineCount = wrapText("HIGH SCORES", DISPLAY_WIDTH - 20, 0);
                        }
                        firstLineIndex = 0;
                        transitionCounter = 0;
                        softKeyPressed = false;
                        state = STATE_HIGH_SCORES;
                        if (language == TRAD_CHINESE) {
                            t_menuContinue[0] = "繼續";
                        } else if (language == SIMP_CHINESE) {
                            s_menuContinue[0] = "继续";
                        } else {
                            e_menuContinue[0] = "CONTINUE";
                        }
                    }
                }
                break;

            case STATE_ABOUT:
            // Help and about share one scrolling text page; the text was wrapped when the menu
            // item was chosen.
            case STATE_HELP_SCREEN: {
                g.drawImage(backgroundImage, 0, 0, 0);
                g.setFont(smallFont);
                if (runTransition()) {
                    drawTextLines(DISPLAY_WIDTH / 2, 30, Graphics.TOP | Graphics.HCENTER, 2, 0xFFFFFF, DISPLAY_HEIGHT - 60);
                    drawButtons(buttonImages[1], null);
                    int keyState = getKeyStates();
                    if (this.keypadDelay < System.currentTimeMillis()) {
                        this.keypadDelay = System.currentTimeMillis() + 50;
                        keyState = getKeyStates();
                        if ((keyState & GameCanvas.UP_PRESSED) != 0) {
                            keyState = -1;
                        } else if ((keyState & GameCanvas.DOWN_PRESSED) != 0) {
                            keyState = 1;
                        } else if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
                            keyState = -5;
                        }
                    }
                    // A down hint shows while lines remain below, and DOWN scrolls one line. With
                    // wrapText's 10 px metric and a 148 px page, lines are 14 px apart and 10 fit,
                    // so a 25-line text scrolls until firstLineIndex is 15.
                    if ((firstLineIndex + linesInPage) < textLineCount) {
                        g.drawImage(buttonImages[5], HALF_WIDTH, HALF_HEIGHT + 80, Graphics.VCENTER | Graphics.HCENTER);
                        if (keyState == 1) {
                            firstLineIndex = firstLineIndex + 1;
                        }
                    }

                    // An up hint shows once the page has scrolled, and UP scrolls back one line.
                    if (firstLineIndex > 0) {
                        g.drawImage(buttonImages[4], HALF_WIDTH, HALF_HEIGHT - 80, Graphics.VCENTER | Graphics.HCENTER);
                        if (keyState == -1) {
                            firstLineIndex = firstLineIndex - 1;
                        }
                    }

                    // Fire or the soft key returns to the menu on the page it came from, after a
                    // 200 ms key pause.
                    if (keyState == -5 || softKeyPressed) {
                        this.keypadDelay = System.currentTimeMillis() + 200;
                        state = STATE_MENU;
                        this.softKeyPressed = false;
                    }
                }
                break;
            }

            case STATE_LEVEL_INTRO:
                // The wipe runs while introTimer goes from 1 to 29; at 30 play starts.
                introTimer++;

                if (introTimer < 30) {
                    switch (this.transitionType) {
                        // Type 0 paints the left strip here and the right strip after the switch,
                        // both growing 5 px (176 / 30) per frame.
                        case 0:
                            g.setClip(0, 0, this.wipeSize, DISPLAY_HEIGHT);
                            paintBackdrop();
                            player.paint(g);
                            g.setClip(DISPLAY_WIDTH - this.wipeSize, 0, this.wipeSize, DISPLAY_HEIGHT);
                            wipeSize += DISPLAY_WIDTH / 30;
                            break;
                        // Type 1 opens two strips from the top and the bottom, each wipeSize high
                        // and growing 5 px per frame.
                        case 1:
                            g.setClip(0, 0, DISPLAY_WIDTH, this.wipeSize);
                            paintBackdrop();
                            player.paint(g);
                            g.setClip(0, DISPLAY_HEIGHT - this.wipeSize, DISPLAY_WIDTH, this.wipeSize);
                            wipeSize += DISPLAY_WIDTH / 30;
                            break;
                        case 2:
                            g.setClip(0, HALF_HEIGHT - this.wipeSize, DISPLAY_WIDTH, this.wipeSize << 1);
                            wipeSize += DISPLAY_HEIGHT / 30;
                            break;
                        case 3:
                            g.setClip(HALF_WIDTH - this.wipeSize, 0, this.wipeSize << 1, DISPLAY_HEIGHT);
                            wipeSize += DISPLAY_WIDTH / 30;
                        default:
                            g.setClip(HALF_WIDTH - this.wipeSize, HALF_HEIGHT - this.wipeSize, this.wipeSize << 1, this.wipeSize << 1);
                            wipeSize += DISPLAY_HEIGHT / 30;
                            break;
                    }
                    // The level and player are painted through the clip set above.
                    paintBackdrop();
                    player.paint(g);
                } else {
                    // Keys pressed during the intro are dropped before play begins.
                    getKeyStates();
                    // The boss stage runs one keyless updateLevel with the clip fully open, then
                    // repaints backdrop and player at zero translation before play starts.
                    if (stage == LAST_STAGE) {
                        g.setClip(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
                        this.updateLevel(0);
                        g.translate(-g.getTranslateX(), -g.getTranslateY());
                        paintBackdrop();
                        player.paint(g);
                        state = STATE_RUN_LEVEL;
                    } else {
                        state = STATE_RUN_LEVEL;
                    }
                }
                break;

            case STATE_PRACTICE:
                // Practice mode: the player moves on the menu backdrop with the practice layout
                // while the hint text stays on screen.
                g.drawImage(backgroundImage, 0, 0, 0);
                g.setFont(smallFont);
                if (runTransition()) {
                    drawTextLines(DISPLAY_WIDTH / 2, 30, Graphics.TOP | Graphics.HCENTER, 2, 0xFFFFFF, DISPLAY_HEIGHT - 60);
                    drawButtons(buttonImages[1], null);
                    // The soft key ends practice: the stage layout, defeat state and position
                    // saved by the practice item are restored and the continue page is shown.
                    if (softKeyPressed) {
                        player.loadLayout(stage);
                        if (wasDefeated) {
                            player.onDefeat(false);
                        }
                        player.setPosition(saveX, saveY);
                        softKeyPressed = false;
                        menuCursor = 0;
                        if (language == TRAD_CHINESE) {
                            menuItems = t_menuContinue;
                        } else if (language == SIMP_CHINESE) {
                            menuItems = s_menuContinue;
                        } else {
                            menuItems = e_menuContinue;
                        }
                        menuPage = MENU_CONTINUE;
                        state = STATE_MENU;
                    }
                    // runAction's result is not checked here, unlike in STATE_RUN_LEVEL.
                    player.runAction(getKeyStates());
                    player.paint(g);
                }
                break;
            case STATE_RUN_LEVEL:
                try {
                    int keyState = this.getKeyStates();
                    // Any held game key cancels a pending left soft key press, so it cannot act
                    // later on another screen.
                    if (keyState != 0) {
                        softKeyPressed = false;
                    }
                    // On death one hint is chosen at random. nextRandomInt(20) gives 0 to 19: 1-3,
                    // 4-6 and 7-9 pick the first three texts and the other 11 values the default
                    // one. Each text has a LAST_STAGE variant and ends with the name prompt.
                    if (player.runAction(keyState)) {
                        // the player died
                        switch (nextRandomInt(20)) {
                            case 1:
                            case 2:
                            case 3:
                                if (stage == LAST_STAGE) {
                                    if (language == TRAD_CHINESE) {
                                        textLineCount = wrapText("\u76e1\u53ef\u80fd\u5730\u5c0d\u6297\u548c\u6bba\u6b7b\u6240\u6709\u7684\u6575\u4eba.\u5343\u842c\u4e0d\u8981\u8b93\u4ed6\u9078\u64c7\u751f\u547d\u503c.~ \u8f38\u5165\u4f60\u7684\u540d\u5b57:", DISPLAY_WIDTH + 20, 0);
                                    } else if (language == SIMP_CHINESE) {
                                        textLineCount = wrapText("\u5c3d\u53ef\u80fd\u5730\u5bf9\u6297\u548c\u6740\u6b7b\u6240\u6709\u7684\u654c\u4eba.\u5343\u4e07\u4e0d\u8981\u8ba9\u4ed6\u9009\u62e9\u751f\u547d\u503c.~ \u8f93\u5165\u4f60\u7684\u540d\u5b57:", DISPLAY_WIDTH + 20, 0);
                                    } else {
                                        textLineCount = wrapText("Try again and kill the villain. And dont let him pick the health.~ Enter Your name:", DISPLAY_WIDTH + 20, 0);
                                    }
                                } else if (language == TRAD_CHINESE) {
                                    textLineCount = wrapText("\u4e0d\u8981\u8f15\u6613\u6b7b\u6389!~\u4f7f\u7528\u8e22\u7684\u52d5\u4f5c\u53ef\u5f97\u5230\u66f4\u591a\u7684\u6bba\u50b7\u529b\u53ca\u5206\u6578.~ \u8f38\u5165\u4f60\u7684\u540d\u5b57:", DISPLAY_WIDTH + 20, 0);
                                } else if (language == SIMP_CHINESE) {
                                    textLineCount = wrapText("\u4e0d\u8981\u8f7b\u6613\u6b7b\u6389!~\u4f7f\u7528\u8e22\u7684\u52a8\u4f5c\u53ef\u5f97\u5230\u66f4\u591a\u7684\u6740\u4f24\u529b\u53ca\u5206\u6570.~ \u8f93\u5165\u4f60\u7684\u540d\u5b57:", DISPLAY_WIDTH + 20, 0);
                                } else {
                                    textLineCount = wrapText("Dont die easy!~Use action kicks for more damage and score.~ Enter Your name:", DISPLAY_WIDTH + 20, 0);
                                }
                                break;
                            case 4:
                            case 5:
                            case 6:
                                if (stage == LAST_STAGE) {
                                    if (language == TRAD_CHINESE) {
                                        textLineCount = wrapText("\u76e1\u53ef\u80fd\u5730\u79fb\u52d5.\u5343\u842c\u4e0d\u8981\u8b93\u4ed6\u9078\u64c7\u751f\u547d\u503c.~ \u8f38\u5165\u4f60\u7684\u540d\u5b57:", DISPLAY_WIDTH + 20, 0);
                                    } else if (language == SIMP_CHINESE) {
                                        textLineCount = wrapText("\u5c3d\u53ef\u80fd\u5730\u79fb\u52a8.\u5343\u4e07\u4e0d\u8981\u8ba9\u4ed6\u9009\u62e9\u751f\u547d\u503c.~ \u8f93\u5165\u4f60\u7684\u540d\u5b57:", DISPLAY_WIDTH + 20, 0);
                                    } else {
                                        textLineCount = wrapText("Try your best moves. And dont let him pick the health.~ Enter Your name:", DISPLAY_WIDTH + 20, 0);
                                    }
                                } else if (language == TRAD_CHINESE) {
                                    textLineCount = wrapText("\u5c0f\u5fc3!\u5728\u653b\u64ca\u4e4b\u9593\u4f60\u53ef\u4ee5\u501f\u8457\u6309\u76f8\u53cd~\u7684\u65b9\u5411\u5c31\u53ef\u4f7f\u7528\u81ea\u52d5\u7684\u8ff4\u8e22.~ \u8f38\u5165\u4f60\u7684\u540d\u5b57:", DISPLAY_WIDTH + 20, 0);
                                } else if (language == SIMP_CHINESE) {
                                    textLineCount = wrapText("\u5c0f\u5fc3!\u5728\u653b\u51fb\u4e4b\u95f4\u4f60\u53ef\u4ee5\u501f\u7740\u6309\u76f8\u53cd~\u7684\u65b9\u5411\u5c31\u53ef\u4f7f\u7528\u81ea\u52a8\u7684\u56de\u8e22.~ \u8f93\u5165\u4f60\u7684\u540d\u5b57:", DISPLAY_WIDTH + 20, 0);
                                } else {
                                    textLineCount = wrapText("Be careful!~You can use autoBackKick by pressing opposite direction during attack.~ Enter Your name:", DISPLAY_WIDTH + 20, 0);
                                }
                                break;
                            case 7:
                            case 8:
                            case 9:
                                if (stage == LAST_STAGE) {
                                    if (language == TRAD_CHINESE) {
                                        textLineCount = wrapText("\u73fe\u5728\u8ab0\u5c07\u4f86\u62ef\u6551\u4f60\u7684\u738b\u570b~ ~\u8f38\u5165\u4f60\u7684\u540d\u5b57:", DISPLAY_WIDTH + 20, 0);
                                    } else if (language == SIMP_CHINESE) {
                                        textLineCount = wrapText("\u73b0\u5728\u8c01\u5c06\u6765\u62ef\u6551\u4f60\u7684\u738b\u56fd?~ ~\u8f93\u5165\u4f60\u7684\u540d\u5b57:", DISPLAY_WIDTH + 20, 0);
                                    } else {
                                        textLineCount = wrapText("Now, who will save your kingdom?~ ~Enter Your name:", DISPLAY_WIDTH + 20, 0);
                                    }
                                } else if (language == TRAD_CHINESE) {
                                    textLineCount = wrapText("\u5c0f\u5fc3\u4f60\u6575\u4eba\u7684\u52d5\u4f5c ~\u4f7f\u7528\u4e0b\u8e22\u53bb\u50b7\u5bb3\u6216\u9583\u907f\u6575\u4eba.~ \u8f38\u5165\u4f60\u7684\u540d\u5b57:", DISPLAY_WIDTH + 20, 0);
                                } else if (language == SIMP_CHINESE) {
                                    textLineCount = wrapText("\u5c0f\u5fc3\u4f60\u654c\u4eba\u7684\u52a8\u4f5c!~\u4f7f\u7528\u4e0b\u8e22\u53bb\u4f24\u5bb3\u6216\u95ea\u907f\u654c\u4eba.~ \u8f93\u5165\u4f60\u7684\u540d\u5b57:", DISPLAY_WIDTH + 20, 0);
                                } else {
                                    textLineCount = wrapText("Watch your enemies moves!~Use low kick to hurt ducking enemy.~ Enter Your name:", DISPLAY_WIDTH + 20, 0);
                                }
                                break;
                            default:
                                if (stage == LAST_STAGE) {
                                    if (language == TRAD_CHINESE) {
                                        textLineCount = wrapText("\u76e1\u53ef\u80fd\u5730\u5c0d\u6297\u548c\u6bba\u6b7b\u6240\u6709\u7684\u6575\u4eba.\u5343\u842c\u4e0d\u8981\u8b93\u4ed6\u9078\u64c7\u751f\u547d\u503c.~ \u8f38\u5165\u4f60\u7684\u540d\u5b57:", DISPLAY_WIDTH + 20, 0);
                                    } else if (language == SIMP_CHINESE) {
                                        textLineCount = wrapText("\u5c3d\u53ef\u80fd\u5730\u5bf9\u6297\u548c\u6740\u6b7b\u6240\u6709\u7684\u654c\u4eba.\u5343\u4e07\u4e0d\u8981\u8ba9\u4ed6\u9009\u62e9\u751f\u547d\u503c.~ \u8f93\u5165\u4f60\u7684\u540d\u5b57:", DISPLAY_WIDTH + 20, 0);
                                    } else {
                                        textLineCount = wrapText("Try again and kill the villain. And dont let him pick the health.~ Enter Your name:", DISPLAY_WIDTH + 20, 0);
                                    }
                                } else if (language == TRAD_CHINESE) {
                                    textLineCount = wrapText("\u5225\u8b93\u4f60\u81ea\u5df1\u88ab\u6bba\u5230!~\u8981\u5c0d\u6297\u5f13\u7bad\u624b\u8ff4\u8e22\u662f\u5f88\u6709\u6548\u7684.~ \u8f38\u5165\u4f60\u7684\u540d\u5b57:", DISPLAY_WIDTH + 20, 0);
                                } else if (language == SIMP_CHINESE) {
                                    textLineCount = wrapText("\u522b\u8ba9\u4f60\u81ea\u5df1\u88ab\u6740\u5230! ~\u8981\u5bf9\u6297\u5f13\u7bad\u624b\u56de\u8e22\u662f\u5f88\u6709\u6548\u7684.~ \u8f93\u5165\u4f60\u7684\u540d\u5b57:", DISPLAY_WIDTH + 20, 0);
                                } else {
                                    textLineCount = wrapText("Dont get yourself killed!~Back Kick is very effective against the Archer.~ Enter Your name:", DISPLAY_WIDTH + 20, 0);
                                }
                                break;
                        }

                        // Name entry starts with a fresh transition, a cleared camera and no
                        // latched keys; inputName lets keyReleased edit the name.
                        firstLineIndex = 0;
                        transitionCounter = 0;
                        g.translate(-g.getTranslateX(), -g.getTranslateY());
                        state = STATE_ENTER_NAME;
                        getKeyStates();
                        this.softKeyPressed = false;
                        this.inputName = true;

                        break;
                    }

                    if (!levelFinished) {
                        int translateX = 0;
                        int translateY = 0;

                        // Camera: once the player's centre passes screen x 88 the view keeps it
                        // there. Example: frame width 86 and x 200 give a centre of 243, so
                        // translateX is -155 and world x 155 sits at the screen's left edge.
                        int playerAbsoluteX = player.getX() + (player.frameWidth >> 1);
                        int playerAbsoluteY = player.getY() - 25;
                        if (playerAbsoluteX >= HALF_WIDTH) {
                            //centre the screen to the player
                            translateX = HALF_WIDTH - playerAbsoluteX;
                        }
                        // Falling death: the sprite's top is below the screen. On stage 1 a player
                        // whose y - 25 is past 104 is followed by the camera instead, and any y
                        // above 208 implies that, so this only fires on the other stages; on stage
                        // 3, y 210 ends the run.
                        if (!(stage < 2 && playerAbsoluteY > HALF_HEIGHT) && player.getY() > DISPLAY_HEIGHT) {
                            // fell into a pit
                            if (language == TRAD_CHINESE) {
                                this.textLineCount = this.wrapText("\u5225\u6389\u5165\u7aaa\u5751\u88e1!~\u505a\u4e00\u8dd1\u8df3\u52d5\u4f5c.~ ~ ~\u8f38\u5165\u4f60\u7684\u540d\u5b57:", DISPLAY_WIDTH + 20, 0);
                            } else if (language == SIMP_CHINESE) {
                                this.textLineCount = this.wrapText("\u522b\u6389\u5165\u6d3c\u5751\u91cc! ~\u505a\u4e00\u8dd1\u8df3\u52a8\u4f5c.~ ~ ~\u8f93\u5165\u4f60\u7684\u540d\u5b57:", DISPLAY_WIDTH + 20, 0);
                            } else {
                                this.textLineCount = this.wrapText("Dont fall in the pit!~Take a running jump.~ ~ ~Enter your name:", DISPLAY_WIDTH + 20, 0);
                            }
                            this.firstLineIndex = 0;
                            this.transitionCounter = 0;
                            g.translate(-g.getTranslateX(), -g.getTranslateY());
                            state = STATE_ENTER_NAME;
                            getKeyStates();
                            this.softKeyPressed = false;
                            this.inputName = true;
                        } else {
                            // Stage 1 follows the player downward: y 210 gives a reference of 185
                            // and translateY -81.
                            if (stage < 2 && playerAbsoluteY > HALF_HEIGHT) {
                                translateY = HALF_HEIGHT - playerAbsoluteY;
                            }
                            // translate is relative, so the current translation is subtracted to
                            // set an absolute camera offset.
                            g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());

                            // Keeps the view inside the level: with levelWidth 3792 and a left
                            // edge of 3700 the view would end at 3876, so it shifts by 84 and
                            // starts at 3616.
                            int offSetX = -g.getTranslateX();
                            if (offSetX + DISPLAY_WIDTH > levelWidth) {
                                g.translate(offSetX + DISPLAY_WIDTH - levelWidth, 0);
                            }
                        }
                        // The backdrop is drawn first so the level objects, player and HUD appear
                        // over it.
                        paintBackdrop();
                        updateLevel(keyState);

                    } else {
                        // Once levelFinished is set, showEndMessage moves on to name entry.
                        showEndMessage();
                    }

                } catch (Exception ex1) {
                    // Exceptions in a frame are printed and caught here, so they do not leave
                    // updateFrame.
                    System.out.println("problem");
                    ex1.printStackTrace();

                }
                break;
        }

        // While paused, lastState keeps the level state that pauseGame recorded.
        if (!paused) {
            lastState = state;
        }
    }

    /**
     * Per-stage update for one running frame, called after paintBackdrop with the world
     * translation in place: doors, pickups, the stage 3 slider, the draw order of player and
     * enemies, and the boss stage's pickups and end condition. currentKeyState is the frame's
     * getKeyStates value, read for the pickup keys.
     */
    private void updateLevel(int currentKeyState) {
        switch (stage) {
            case 1:
                // Reaching the door on stage 1 jumps to stage 3, saves settings with the new stage
                // and score, and starts loading it.
                for (int i = doors.length - 1; i >= 0; i--) {
                    if (doorVis[i] && player.collidesWith(doors[i][0], doors[i][1], doors[i][2], doors[i][3])) {
                        //collided with door
                        stage = 3;
                        saveSettings();
                        firstLineIndex = 0;
                        transitionCounter = 0;
                        g.translate(-g.getTranslateX(), -g.getTranslateY());
                        getKeyStates();
                        startLevel();
                        state = STATE_LOAD_LEVEL;
                        doorVis[i] = false;
                        // The rest of stage 1 is not updated under stage 3's floors.
                        return;
                    }

                }
                // Health pickups are drawn while visible and offered only below full health (50).
                // The down hint appears while touching, and DOWN without FIRE takes the pickup and
                // refills health.
                for (int i = healthPickups.length - 1; i >= 0; i--) {
                    if (healthVisible[i]) {
                        g.drawImage(healthImage, healthPickups[i][0], healthPickups[i][1], 0);
                        if (player.health < 50) {
                            if (player.collidesWith(healthPickups[i][0] + 30, healthPickups[i][1], healthPickups[i][0], healthPickups[i][1])) {
                                g.drawImage(buttonImages[5], -g.getTranslateX() + HALF_WIDTH, -g.getTranslateY() + DISPLAY_HEIGHT - 2, Graphics.BOTTOM | Graphics.HCENTER);
                                if ((currentKeyState & DOWN_PRESSED) != 0 && (currentKeyState & FIRE_PRESSED) == 0) {
                                    player.health = 50;
                                    healthVisible[i] = false;
                                }
                                // Only the first touched pickup is handled each frame, whether or
                                // not it was taken.
                                break;
                            }
                        }
                    }
                }
                // Knife pickups refill lives to 5 the same way. The shared sprite steps one frame
                // per touching frame as a highlight and goes back to frame 0 once taken.
                for (int i = knifePickups.length - 1; i >= 0; i--) {
                    if (knifeVisible[i]) {
                        knifePickupSprite.setPosition(knifePickups[i][0], knifePickups[i][1]);
                        knifePickupSprite.paint(g);
                        if (player.lives < 5) {
                            if (player.collidesWith(knifePickups[i][0] + 30, knifePickups[i][1], knifePickups[i][0], knifePickups[i][1])) {
                                knifePickupSprite.nextFrame();
                                g.drawImage(buttonImages[5], -g.getTranslateX() + HALF_WIDTH, -g.getTranslateY() + DISPLAY_HEIGHT - 2, Graphics.BOTTOM | Graphics.HCENTER);
                                if ((currentKeyState & DOWN_PRESSED) != 0 && (currentKeyState & FIRE_PRESSED) == 0) {
                                    player.lives = 5;
                                    knifeVisible[i] = false;
                                    knifePickupSprite.setFrame(0);
                                }
                                break;
                            }
                        }
                    }
                }
                // In player state 6 the enemies are drawn first so the player ends up on top;
                // otherwise the enemies are drawn over the player.
                if (player.state == 6) {
                    updateEnemies();
                    player.paint(g);
                } else {
                    player.paint(g);
                    updateEnemies();
                }
                // Pause hint in the bottom-right corner.
                drawButtons(null, buttonImages[3]);
                break;
            case 3:
                // World x of the view's left edge.
                int viewX = -g.getTranslateX();
                // The stage 3 door leads to LAST_STAGE. Unlike stage 1 there is no return here, so
                // the rest of this stage's update still runs on this frame.
                for (int i = doors.length - 1; i >= 0; i--) {
                    if (doorVis[i] && player.collidesWith(doors[i][0], doors[i][1], doors[i][2], doors[i][3])) {
                        //collide with door
                        stage = 4;
                        saveSettings();
                        firstLineIndex = 0;
                        transitionCounter = 0;
                        g.translate(-g.getTranslateX(), -g.getTranslateY());
                        getKeyStates();
                        softKeyPressed = false;
                        startLevel();
                        state = STATE_LOAD_LEVEL;
                        doorVis[i] = false;
                    }
                }
                for (int i = pits.length - 1; i >= 0; i--) {
                    // A pit is in view while its 192 px span overlaps the 176 px view; its spikes
                    // are then drawn.
                    if (pits[i][0] + 192 > viewX && pits[i][0] < viewX + DISPLAY_WIDTH) {
                        g.drawImage(spikeImage, pits[i][0], pits[i][1], 0);
                        // The first time a pit comes into view, the slider starts 50 px into it
                        // and sliderPit records that pit. The break leaves other pits for later
                        // frames.
                        if (sliderPlaced[i] == false) {
                            sliderX = pits[i][0] + 50;
                            sliderY = pits[i][1];
                            sliderPlaced[i] = true;
                            sliderPit = i;
                            break;

                        }
                    } else {
                        // Leaving the view un-places the slider for that pit.
                        sliderPlaced[i] = false;

                    }
                }
                // The slider is drawn and moved for the placed pit. It reverses when its left edge
                // comes within 25 px of the pit's left edge or its right edge within 25 px of the
                // spike image's right edge; for the pit at x 288 it turns below x 313.
                for (int i = pits.length - 1; i >= 0; i--) {
                    if (sliderPlaced[i]) {
                        g.drawImage(sliderImage, sliderX, sliderY, 0);
                        if (sliderX + sliderImage.getWidth() + 25 > pits[sliderPit][0] + spikeImage.getWidth()
                                || sliderX < pits[sliderPit][0] + 25) { //borders
                            sliderInc = -sliderInc;

                        }
                        // 4 px per frame in the current direction.
                        sliderX = sliderX + (sliderInc << 2);

                        // Feet at or below the slider's bottom edge mean the player is past it:
                        // state 4 and not on the slider.
                        if ((player.getY() + player.frameHeight) >= (sliderY + sliderImage.getHeight())) {
                            player.onSlider = false;
                            player.state = 4;
                        }
                        if (player.state != 4 && !player.onSlider) {
                            player.onSlider = false;
                        } else {
                            // A player on the slider in state 4 is lifted 8 px and moved 8 px right.
                            if (player.state == 4 && player.onSlider) {
                                player.setPosition(player.getX() + 8, player.getY() - 8);
                            }
                            //player standing on the slider
                            if (((player.getX() + (player.frameWidth / 3)) > sliderX)
                                    && ((player.getX() + (player.frameWidth / 2)) < (sliderX + sliderImage.getWidth()))
                                    && ((player.getY() + player.frameHeight) < (sliderY + sliderImage.getHeight()))
                                    && ((player.getY() + player.frameHeight) > sliderY))
                            {
                                // A player standing on the slider is onSlider and placed 8 px into
                                // its top. Except in state 1, the player is also set to sliderX -
                                // 8, so it rides along.
                                if ((player.getY() + player.frameHeight) <= (sliderY + sliderImage.getHeight())) {
                                    player.onSlider = true;
                                    if (player.state != 1) {
                                        player.setPosition(sliderX - 8, sliderY - player.frameHeight + 8);
                                    } else {
                                        player.setPosition(player.getX(), sliderY - player.frameHeight + 8);
                                    }

                                } else {
                                    player.onSlider = false;
                                }
                            } else {
                                player.onSlider = false;
                            }
                        }

                    }

                }

                if (player.state == 6) {
                    updateEnemies();
                    player.paint(g);
                } else {
                    player.paint(g);
                    updateEnemies();
                }
                // Health pickups are drawn after the player and enemies.
                for (int i = healthPickups.length - 1; i >= 0; i--) {
                    if (healthVisible[i]) {
                        g.drawImage(healthImage, healthPickups[i][0], healthPickups[i][1], 0);
                        if (player.health < 50) {
                            if (player.collidesWith(healthPickups[i][0], healthPickups[i][1], healthPickups[i][0] + healthImage.getWidth(), healthPickups[i][1])) {
                                if (healthPickups[i][1] < player.getY() + player.frameHeight / 2) { //above
                                    g.drawImage(buttonImages[4], -g.getTranslateX() + HALF_WIDTH, -g.getTranslateY() + DISPLAY_HEIGHT - 2, Graphics.BOTTOM | Graphics.HCENTER);
                                    if ((currentKeyState & UP_PRESSED) != 0 && (currentKeyState & FIRE_PRESSED) == 0) {
                                        player.health = 50;
                                        healthVisible[i] = false;
                                    }
                                } else {
                                    g.drawImage(buttonImages[5], -g.getTranslateX() + HALF_WIDTH, -g.getTranslateY() + DISPLAY_HEIGHT - 2, Graphics.BOTTOM | Graphics.HCENTER);
                                    if ((currentKeyState & DOWN_PRESSED) != 0 && (currentKeyState & FIRE_PRESSED) == 0) {
                                        player.health = 50;
                                        healthVisible[i] = false;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                // Knife i is tied to pit i only by index. If that pit holds the slider and the
                // knife lies inside it, the knife is drawn 8 px higher at the slider's middle and
                // its hit box follows sliderX; otherwise it stays at its fixed place.
                for (int i = knifePickups.length - 1; i >= 0; i--) {
                    if (knifeVisible[i]) {
                        int curKnifeX = knifePickups[i][0];
                        int curKnifeY = knifePickups[i][1];
                        if (i == sliderPit) {
                            if (knifePickups[i][0] > pits[sliderPit][0]
                                    && knifePickups[i][0] + knifePickupSprite.getWidth() < pits[sliderPit][0] + spikeImage.getWidth()) {
                                knifePickupSprite.setPosition(sliderX+sliderImage.getWidth()/2, knifePickups[i][1]-8);
                                curKnifeX = sliderX;
                                curKnifeY = knifePickups[i][1]-8;
                            }
                            else{
                                knifePickupSprite.setPosition(knifePickups[i][0], knifePickups[i][1]);
                            }

                        }else
                            knifePickupSprite.setPosition(knifePickups[i][0], knifePickups[i][1]);
                        knifePickupSprite.paint(g);
                        // As on stage 1, a touching knife flashes, shows the down hint and refills
                        // lives on DOWN without FIRE.
                        if (player.lives < 5) {
                            if (player.collidesWith(curKnifeX, curKnifeY,
                                    curKnifeX + knifePickupSprite.getWidth(), curKnifeY + knifePickupSprite.getHeight())) {
                                knifePickupSprite.nextFrame();
                                g.drawImage(buttonImages[5], -g.getTranslateX() + HALF_WIDTH, -g.getTranslateY() + DISPLAY_HEIGHT - 2, Graphics.BOTTOM | Graphics.HCENTER);
                                if ((currentKeyState & DOWN_PRESSED) != 0 && (currentKeyState & FIRE_PRESSED) == 0) {
                                    player.lives = 5;
                                    knifeVisible[i] = false;
                                    knifePickupSprite.setFrame(0);
                                }
                                break;
                            }
                        }
                    }
                }
                drawButtons(null, buttonImages[3]);
                break;
            case LAST_STAGE:
                //final stage
                if (player.getX() < 50) {
                    // Keeps the player on the 480 px boss screen between x 50 and 480.
                    player.setPosition(50, player.getY());
                } else if (player.getX() > 480) {
                    player.setPosition(480, player.getY());
                }

                // The boss is drawn over the player unless the player is in state 6 or the boss is
                // dead.
                if (player.state != 6 && this.enemies[0].health > 0) {
                    player.paint(g);
                    updateBoss();
                } else {
                    updateBoss();
                    player.paint(g);
                }
                // updateBoss above used the healthIndex from the previous frame. Here it is
                // recomputed as the lowest-numbered visible pickup, unless a pickup is taken this
                // frame.
                healthIndex = -1;
                // The loop runs downward, so healthIndex ends at the lowest-numbered visible
                // pickup; updateBoss hands that pickup to the boss AI on the next frame.
                for (int i = healthPickups.length - 1; i >= 0; i--) {
                    if (healthVisible[i]) {
                        healthIndex = i;
                        g.drawImage(healthImage, healthPickups[i][0], healthPickups[i][1], 0);
                        // A pickup's box is 22 x 19 px from its position.
                        if (player.health < 50 && player.collidesWith(healthPickups[i][0], healthPickups[i][1], healthPickups[i][0] + 22, healthPickups[i][1] + 19)) {
                            g.drawImage(buttonImages[5], -g.getTranslateX() + HALF_WIDTH, -g.getTranslateY() + DISPLAY_HEIGHT - 2, Graphics.BOTTOM | Graphics.HCENTER);
                            if ((currentKeyState & DOWN_PRESSED) != 0 && (currentKeyState & FIRE_PRESSED) == 0) {
                                player.health = 50;
                                healthVisible[i] = false;
                                healthIndex = -1;
                                // A taken pickup returns delayNext ms later.
                                healthReturnTime[i] = (System.currentTimeMillis() + delayNext);
                            }
                            break;
                        }
                        //the boss may pick the health too
                        if (healthIndex >= 0 && this.enemies[0].health < 50
                                && this.enemies[0].collidesWith(healthPickups[i][0], healthPickups[i][1], healthPickups[i][0] + 22, healthPickups[i][1] + 19)) {
                            // The down hint also shows while the boss touches a pickup; the boss
                            // takes it only in its state 2, refilling to 50.
                            g.drawImage(buttonImages[5], -g.getTranslateX() + HALF_WIDTH, -g.getTranslateY() + DISPLAY_HEIGHT - 2, Graphics.BOTTOM | Graphics.HCENTER);
                            if (this.enemies[0].state == 2) {
                                this.enemies[0].health = 50;
                                healthVisible[i] = false;
                                healthReturnTime[i] = (System.currentTimeMillis() + delayNext);
                            }
                            break;
                        }
                    } else {
                        // A hidden pickup reappears once its time has passed, and each return adds
                        // 1 s to the next wait: 5000, 6000 and so on, up to 20000 ms after 15
                        // returns.
                        if (stage == LAST_STAGE && healthReturnTime[i] < System.currentTimeMillis()) {
                            delayNext += 1000;
                            if (delayNext > 20000) {
                                delayNext = 20000;
                            }
                            healthVisible[i] = true;
                        }
                    }
                }
                //level completion state
                if (this.enemies[0].health <= 0
                        && player.collidesWith(levelWidth - 50, DISPLAY_HEIGHT - 90, levelWidth, DISPLAY_HEIGHT)) {
                    levelFinished = true;
                    showEndMessage();
                } else if (levelFinished) {
                    showEndMessage();
                } else if (player.health <= 0 && player.state != 5) {
                    player.onDefeat(false);
                }

                drawButtons(null, buttonImages[3]);
                break;

        }

    }

    /**
     * Boss stage counterpart of updateEnemies for the single enemy: contact test, AI update with
     * the current health pickup, the player's melee strikes, then the HUD. Enemy.enemySide stays 0
     * here because only updateEnemies sets a side.
     */
    private void updateBoss() {
        Enemy.enemySide = 0;
        boolean collided = false;
        // Contact counts only while the boss is alive, and its full frame rectangle is tested.
        if (this.enemies[0].health > 0 && player.collidesWith(this.enemies[0].getX(),
                this.enemies[0].getY(), this.enemies[0].getX() + this.enemies[0].frameWidth,
                this.enemies[0].getY() + this.enemies[0].frameHeight)) {
            collided = true;
        }
        // The AI gets the {x, y} of the pickup chosen last frame, or null when none is visible.
        this.enemies[0].updateAI(healthIndex < 0 ? null : healthPickups[healthIndex], player, collided);
        this.enemies[0].paint(g);
        // Strikes are resolved only while Enemy.attackLanded is false and the boss is not in
        // state 5.
        if (player.state == 6 && !Enemy.attackLanded && this.enemies[0].state != 5) {
            if (player.collidesWith(this.enemies[0], false)) {
                // The boss is in front when its x is at least 27 px right of the player's x. A
                // front strike lands only if Enemy.attackState matches the facing; a back kick
                // lands only if it opposes it.
                if ((player.getX() + 27) <= this.enemies[0].getX()) { //hit from front of the player
                    if (player.facingRight) {
                        if (Enemy.attackState != -1) {
                            this.enemies[0].strike(1, player.ducking);
                        }
                    } else {
                        if (Enemy.attackState == -1) {
                            this.enemies[0].strike(1, player.ducking);
                        }
                    }
                } else {
                    // player backkicking the enemy
                    if (player.facingRight) {
                        if (Enemy.attackState == -1) {
                            this.enemies[0].strike(1, player.ducking);
                        }
                    } else {
                        if (Enemy.attackState != -1) {
                            this.enemies[0].strike(1, player.ducking);
                        }
                    }
                }
            }
        }

        // collided tints the HUD while the player touches the boss.
        this.drawHud(collided);

    }

    /**
     * Resolves contact, enemy strikes, arrows, the player's knife or bomb and explosions, then
     * draws the HUD. On LAST_STAGE only the single boss is updated.
     */
    private void updateEnemies() {
        // enemySide is reset every frame and stays 0 unless a contact is found below.
        Enemy.enemySide = 0;
        boolean collidedWithEnemy = false;
        int enemyIndex = -1;
        int offSetX = -g.getTranslateX();
        int offSetY = -g.getTranslateY();
        int playerX = player.getX();

        // Finds at most one living enemy touching the player, searching from the highest index;
        // the test uses a vertical line through the enemy's horizontal centre.
        for (int i = enemies.length - 1; i >= 0; i--) {
            if (enemies[i].health <= 0) {
                continue;
            }
            if (player.collidesWith(enemies[i].getX() + enemies[i].frameWidth / 2, enemies[i].getY(),
                    enemies[i].getX() + enemies[i].frameWidth / 2, enemies[i].getY() + enemies[i].frameHeight)) {
                collidedWithEnemy = true;
                enemyIndex = i;
                // A point 27 px into the player sprite decides the side: Enemy.enemySide is 1
                // when the enemy is to the right and -1 when to the left.
                if ((playerX + 27) <= enemies[enemyIndex].getX()) {
                    //enemies are to the right
                    Enemy.enemySide = 1;
                } else {
                    //enemies are to the left of the player
                    Enemy.enemySide = -1;
                }
                // strikeHandled marks this strike as handled. Enemies 1 and up hurt the player in melee;
                // enemy 0 does so only through its arrows below.
                if (player.state != 5 && !enemies[i].strikeHandled && enemies[i].state == 6) {
                    enemies[i].strikeHandled = true;
                    if (i > 0) {
                        player.strike(1, enemies[i].ducking);
                    }
                }
                break;
            }
        }

        // The blast animation ends on frame 7; the flags flip so bombed enemies are killed in this
        // frame's update.
        if (explosionSprite.getFrame() == 7) {
            explosionPending = false;
            explosionEnded = true;
            explosionSprite.setFrame(0);

        }
        // On LAST_STAGE only enemies[0] exists. Its bar is 50 px of red with green for the
        // remaining health, so health 30 shows 30 px of green.
        if (stage == LAST_STAGE) {
            enemies[0].updateAI(healthIndex < 0 ? null : healthPickups[healthIndex], player, collidedWithEnemy);
            enemies[0].paint(g);
            g.setColor(0xff0000);
            g.fillRect(enemies[0].getX(), enemies[0].getY() - 5, 50, 3);
            g.setColor(0x00ff00);
            g.fillRect(enemies[0].getX(), enemies[0].getY() - 5, enemies[0].health, 3);
        } else {
            // Enemies 1 and up are updated only inside the view plus 20 px on each side; the
            // others stay frozen.
            for (int i = enemies.length - 1; i >= 1; i--) {
                if (enemies[i].collidesWith(offSetX - 20, offSetY, offSetX + DISPLAY_WIDTH + 20, offSetY + DISPLAY_HEIGHT)) {
                    // A bombed enemy dies when the explosion ends, and the bomb meter empties.
                    if (enemies[i].bombed && explosionEnded) {
                        enemies[i].health = 0;
                        enemies[i].bombed = false;
                        enemies[i].onDefeat(false);
                        bombCharge = 0;
                        bombFadeEnd = bombPixels.length;
                    }
                    // updateFrame gets false for the enemy found touching the player and the
                    // contact flag for the others.
                    enemies[i].updateFrame(playerX, i == enemyIndex ? false : collidedWithEnemy);
                    if (enemies[i].health > 0) {
                        g.setColor(0xff0000);
                        g.fillRect(enemies[i].getX(), enemies[i].getY() - 5, 50, 3);
                        g.setColor(0x00ff00);
                        g.fillRect(enemies[i].getX(), enemies[i].getY() - 5, enemies[i].health, 3);
                    }
                    enemies[i].paint(g);
                    // appeared makes this enemy a valid target for thrown knives and bombs.
                    enemies[i].appeared = true;
                }

            }
            // On stages 1 and 3, any enemy between 200 and 250 px behind the player is reset with
            // respawn.
            if (stage == 1 || stage == 3) {
                for (int i = enemies.length - 1; i >= 0; i--) {
                    //enemies left far behind are reset
                    if (enemies[i].collidesWith(playerX - 250, offSetY, playerX - 200, offSetY + DISPLAY_HEIGHT)) {
                        enemies[i].respawn();
                    }

                }
            }

            // Enemy 0, which fires the arrows below, stays active within 50 px of the view instead
            // of 20.
            if (enemies[0].collidesWith(offSetX - 50, offSetY, offSetX + DISPLAY_WIDTH + 50, offSetY + DISPLAY_HEIGHT)) {
                if (enemies[0].bombed && explosionEnded) {
                    enemies[0].health = 0;
                    enemies[0].bombed = false;
                    enemies[0].onDefeat(false);
                    bombCharge = 0;
                    bombFadeEnd = bombPixels.length;
                }
                enemies[0].updateFrame(playerX, 0 == enemyIndex ? false : collidedWithEnemy);
                if (enemies[0].health > 0) {
                    g.setColor(0xff0000);
                    g.fillRect(enemies[0].getX(), enemies[0].getY() - 5, 50, 3);
                    g.setColor(0x00ff00);
                    g.fillRect(enemies[0].getX(), enemies[0].getY() - 5, enemies[0].health, 3);
                }
                enemies[0].paint(g);
                enemies[0].appeared = true;
            }

            // Each bombed enemy gets the blast at its feet; the one shared sprite means all show
            // the same frame, advanced once per frame.
            if (explosionPending) { //animate explosion on the bombed enemies
                for (int i = enemies.length - 1; i >= 0; i--) {
                    if (enemies[i].bombed) {
                        explosionSprite.setPosition(enemies[i].getX(), enemies[i].getY() + enemies[i].frameHeight - explosionSprite.getHeight());
                        explosionSprite.paint(g);
                    }
                }
                explosionSprite.nextFrame();
            }

            // explosionEnded lasts one frame.
            if (explosionEnded) {
                explosionEnded = false;
                bombCharge = 0;
                bombFadeEnd = bombPixels.length;

            }

            // arrow shot by the archer
            if (player.state != 5 && enemies[0].shotActive) {
                // The arrow travels 25 px per frame and is dropped once shotDistance reaches 276
                // (DISPLAY_WIDTH + 100).
                if (enemies[0].shotDistance < (DISPLAY_WIDTH + 100)) {
                    // A right-flying arrow is tested along its left edge; player.hit decides
                    // whether it counts, and a counted hit vibrates for 1 s when enabled and
                    // removes the arrow.
                    if (enemies[0].shotRight) {
                        g.drawImage(rArrow, enemies[0].shotX + enemies[0].shotDistance, enemies[0].shotY, 0);
                        if (player.collidesWith(enemies[0].shotX + enemies[0].shotDistance, enemies[0].shotY, enemies[0].shotX + enemies[0].shotDistance, enemies[0].shotY + rArrow.getHeight()) &&
                                player.hit(enemies[0].ducking, true)) {
                            if (vibra) {
                                midlet.vibra(1000);
                            }
                            enemies[0].shotActive = false;
                        }
                    } else {
                        g.drawImage(lArrow, enemies[0].shotX - enemies[0].shotDistance, enemies[0].shotY, 0);

                        // Left-flying arrows are tested at their tip, lArrow's width to the right
                        // of shotX - shotDistance.
                        if (player.collidesWith(enemies[0].shotX - enemies[0].shotDistance + lArrow.getWidth(), enemies[0].shotY,
                                enemies[0].shotX - enemies[0].shotDistance + lArrow.getWidth(), enemies[0].shotY + lArrow.getHeight()) &&
                                player.hit(enemies[0].ducking, false)) {
                            if (vibra) {
                                midlet.vibra(1000);
                            }

                            enemies[0].shotActive = false;
                        }
                    }
                    enemies[0].shotDistance = enemies[0].shotDistance + 25;
                } else {
                    enemies[0].shotActive = false;
                }
            }

            // a thrown hand bomb marks the visible enemies in its direction
            if (player.shotActive && player.shotType == 2) {
                // While a bomb throw is active (shotType 2), every enemy in view on the side the
                // player faces is marked, not only the one it reaches.
                for (int i = enemies.length - 1; i >= 0; i--) {
                    if (enemies[i].collidesWith(offSetX, offSetY, offSetX + DISPLAY_WIDTH, offSetY + DISPLAY_HEIGHT)) {
                        if (player.facingRight && enemies[i].getX() > player.getX()) {
                            enemies[i].bombed = true;
                        } else if (!player.facingRight && enemies[i].getX() < player.getX()) {
                            enemies[i].bombed = true;
                        }
                    }
                }
            }

            // canSpecial ends false while a knife attack (shotType 1) overlaps an enemy, and
            // true otherwise.
            if (player.shotType == 1) {
                for (int i = enemies.length - 1; i >= 0; i--) {
                    if (player.collidesWith(enemies[i].getX(), enemies[i].getY(), enemies[i].getX() + enemies[i].frameWidth, enemies[i].getY() + enemies[i].frameHeight)) {
                        player.canSpecial = false;
                        break;
                    }
                    player.canSpecial = true;
                }
            } else {
                player.canSpecial = true;
            }


            if (player.shotActive) {
                // The player's knife or bomb moves 25 px per frame away from shotX.
                player.shotDistance = player.shotDistance + 25;
                // Shots hit enemies that have appeared, tested with a 10 px vertical segment at
                // the shot's tip: a knife calls hit on the enemy, a bomb starts the explosion for
                // the enemies marked above. The loop does not stop at the first hit.
                if (player.shotRight) {
                    for (int i = enemies.length - 1; i >= 0; i--) {
                        if (enemies[i].appeared && enemies[i].state != 5
                                && enemies[i].collidesWith(player.shotX + player.shotDistance, player.shotY, player.shotX + player.shotDistance, player.shotY + 10)) {
                            if (player.shotType == 1) {
                                enemies[i].hit(player.ducking, true);
                            } else {
                                explosionPending = true;
                            }
                            player.shotActive = false;
                        }
                    }
                } else {
                    for (int i = enemies.length - 1; i >= 0; i--) {
                        if (enemies[i].appeared
                                && enemies[i].collidesWith(player.shotX - player.shotDistance, player.shotY, player.shotX - player.shotDistance, player.shotY + 10)) {
                            if (player.shotType == 1) {
                                enemies[i].hit(player.ducking, false);
                            } else {
                                explosionPending = true;
                            }
                            player.shotActive = false;
                        }
                    }
                }

                // The knife sprite steps through its frames while flying; the bomb uses a still
                // image.
                if (player.shotType == 1) {
                    if (player.facingRight) {
                        knifeSprite.setPosition(player.shotX + player.shotDistance, player.shotY);
                    } else {
                        knifeSprite.setPosition(player.shotX - player.shotDistance, player.shotY);
                    }
                    knifeSprite.paint(g);
                    knifeSprite.nextFrame();
                } else {
                    if (player.facingRight) {
                        g.drawImage(handBombImage, player.shotX + player.shotDistance, player.shotY, 0);
                    } else {
                        g.drawImage(handBombImage, player.shotX - player.shotDistance, player.shotY, 0);
                    }
                }

                // A shot is dropped once past 176 px, starting from 0 that is the eighth frame at
                // 200 px, and the bomb meter is emptied with it.
                if (player.shotDistance > DISPLAY_WIDTH) {
                    player.shotActive = false;
                    bombCharge = 0;
                    bombFadeEnd = bombPixels.length;
                }
            }

        }


        // The player's melee strike lands on the enemy found touching it, as in updateBoss, but
        // the front test uses a third of the player's frame width, 28 px for a width of 86,
        // instead of 27.
        if (player.state == 6 && !Enemy.attackLanded && enemyIndex >= 0
                && enemies[enemyIndex].state != 5) {
            if (player.collidesWith(enemies[enemyIndex], false)) {
                if ((playerX + (player.frameWidth / 3)) <= enemies[enemyIndex].getX()) { //hit from front of the player
                    if (player.facingRight) {
                        if (Enemy.attackState != -1) {
                            enemies[enemyIndex].strike(1, player.ducking);
                        }
                    } else {
                        if (Enemy.attackState == -1) {
                            enemies[enemyIndex].strike(1, player.ducking);
                        }
                    }
                } else {
                    // player backkicking the enemy
                    if (player.facingRight) {
                        if (Enemy.attackState == -1) {
                            enemies[enemyIndex].strike(1, player.ducking);
                        }
                    } else {
                        if (Enemy.attackState != -1) {
                            enemies[enemyIndex].strike(1, player.ducking);
                        }
                    }
                }
            }
        }

        drawHud(collidedWithEnemy);
    }

    /**
     * Draws the HUD at fixed screen positions by adding the view offset to each coordinate: health
     * bar, score box, and either the bomb meter and lives (stages 1 and 3) or the boss bar
     * (LAST_STAGE).
     */
    private void drawHud(boolean collidedWithEnemy) {
        // The contact colour only survives on LAST_STAGE, where it fills the backing of the health
        // icon; elsewhere the boxes below set black first. randomOffset(50) gives -50 to 49, so
        // the red part flickers between 103 and 202.
        if (collidedWithEnemy) {
            g.setColor(153 + randomOffset(50), 34 + randomOffset(20), 34 + randomOffset(20));
        } else {
            g.setColor(0x11AA11);
        }

        int offSetX = -g.getTranslateX();
        int offSetY = -g.getTranslateY();

        // Two framed black boxes at x 99 and 139 back the lives counter and the bomb icon.
        if (stage != LAST_STAGE) {
            g.setColor(0xFFB90F);
            g.drawRoundRect(offSetX + 99, 1 + offSetY, 36, 31, 10, 10);
            g.setColor(0x000000);
            g.fillRoundRect(offSetX + 100, 2 + offSetY, 35, 30, 10, 10);
            g.setColor(0xFFB90F);
            g.drawRoundRect(offSetX + 139, 1 + offSetY, 36, 31, 10, 10);
            g.setColor(0x000000);
            g.fillRoundRect(offSetX + 140, 2 + offSetY, 35, 30, 10, 10);
        }
        g.fillRoundRect(2 + offSetX, 2 + offSetY, statBars[0].getWidth(), statBars[0].getHeight(), 5, 5);
        g.drawImage(statBars[0], 2 + offSetX, 2 + offSetY, 0);
        g.setColor(0xFF0000);
        // Health bar: 50 px of red with green as wide as health, so health maps 1:1 to pixels.
        g.fillRoundRect(25 + offSetX, 3 + offSetY, 50, 4, 1, 1);
        g.setColor(0x00FF00);
        g.fillRoundRect(25 + offSetX, 3 + offSetY, player.health, 4, 1, 1);

        // The score box grows with the text: its width is the string width plus 14.
        String scoreString = "" + score;
        g.setFont(smallFont);
        int fontHeight = smallFont.getHeight();
        int fontWidth = smallFont.charsWidth(scoreString.toCharArray(), 0, scoreString.length());

        g.setColor(0xFFB90F);
        g.drawRoundRect(25 + offSetX, 10 + offSetY, fontWidth + 14, fontHeight + 4, 3, 3);
        g.setColor(0x000000);
        g.fillRoundRect(25 + 1 + offSetX, 10 + offSetY + 1, fontWidth + 13, fontHeight + 3, 3, 3);
        g.setColor(0xFFB90F);
        g.drawString(scoreString, 33 + offSetX, 10 + 2 + offSetY, 0);
        g.setFont(smallFont);

        if (stage != LAST_STAGE) {
            // the not yet charged part of the bomb is drawn half transparent
            bombPixels = new int[bombImage.getWidth() * bombImage.getHeight()];
            // Rebuilt from bomb.png every frame, so a change of bombFadeEnd shows at once. Pixels
            // from index 100 up to bombFadeEnd get alpha 0x80; for example 0xFF336699 becomes
            // 0x80336699.
            bombImage.getRGB(bombPixels, 0, bombImage.getWidth(), 0, 0, bombImage.getWidth(), bombImage.getHeight());
            for (int i = 100; i < bombFadeEnd; i++) {
                bombPixels[i] = (bombPixels[i] & 0xFFFFFF) + (128 << 24);
            }
            bombChargeImage = Image.createRGBImage(bombPixels, bombImage.getWidth(), bombImage.getHeight(), true);
            // The rebuilt icon is drawn at (155, 7) in screen terms.
            g.drawImage(bombChargeImage, 0 + 155 + offSetX, 0 + offSetY + 7, 0);
            if (bombCharge >= 5) {  //5 means fully charged
                g.drawImage(sparkImage, 0 + 154 + offSetX, 0 + offSetY + 1, 0);
            }
        }
        // The boss bar is right aligned: red spans x 102 to 152 and the green part starts at 102 +
        // (50 - health), so health 30 shows green from 122 to 152.
        if (stage == LAST_STAGE) {
            g.drawImage(statBars[1], offSetX + DISPLAY_WIDTH - 2, offSetY + 2, Graphics.TOP | Graphics.RIGHT);

            g.setColor(0xFF0000);
            g.fillRoundRect(65 + offSetX + DISPLAY_WIDTH - 139, 3 + offSetY, 50, 4, 1, 1);
            g.setColor(0x00FF00);
            g.fillRoundRect(65 + offSetX + DISPLAY_WIDTH - 139 + (50 - this.enemies[0].health), 3 + offSetY, this.enemies[0].health, 4, 1, 1);
        } else {
            // Lives count and icon sit in the left HUD box.
            String livesString = "" + player.lives;
            g.setFont(smallFont);
            g.setColor(0xFFB90F);
            g.drawString(livesString, 4 + 121 + offSetX, 10 + offSetY, 0);
            g.drawImage(livesIcon, 4 + 116 + offSetX, 16 + offSetY, Graphics.TOP | Graphics.RIGHT);
        }

    }

    /**
     * Prepares the congratulation text and switches to name entry; after the switch
     * STATE_RUN_LEVEL no longer runs, so it is not repeated.
     */
    private void showEndMessage() {
        if (language == TRAD_CHINESE) {
            this.textLineCount = this.wrapText(endGameText_tc, DISPLAY_WIDTH + 20, 0);
        } else if (language == SIMP_CHINESE) {
            this.textLineCount = this.wrapText(endGameText_sc, DISPLAY_WIDTH + 20, 0);
        } else {
            this.textLineCount = this.wrapText(endGameText_en, DISPLAY_WIDTH + 20, 0);
        }
        this.firstLineIndex = 0;
        this.transitionCounter = 0;
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        this.getKeyStates();
        state = STATE_ENTER_NAME;
        inputName = true;
    }

    /**
     * Places the stage's doors, pickups, pits, player and enemies once the loader is ready.
     * Coordinates are world pixels; every new array gets fresh visibility flags, all true except
     * the slider flags.
     */
    private void loadLevel() {
        if (stage == 1) {
            // Door at the level's right end: with levelWidth 3792 it spans x 3768 to 3840 and y
            // 144 to 160.
            int door[][] = {
                {levelWidth - 24, 144, levelWidth + 48, 160},
            };
            doors = door;
            doorVis = new boolean[door.length];
            for (int j = doorVis.length - 1; j >= 0; j--) {
                doorVis[j] = true;
            }

            // Health pickups lie at y 171 (208 - 32 - 5).
            int pickup[][] = {
                {336, DISPLAY_HEIGHT - 32 - 5},
                {816, DISPLAY_HEIGHT - 32 - 5},
                {1152, DISPLAY_HEIGHT - 32 - 5},
                {1472, DISPLAY_HEIGHT - 32 - 5},
                {1920, DISPLAY_HEIGHT - 32 - 5},
                {2240, DISPLAY_HEIGHT - 32 - 5},
            };
            healthPickups = pickup;
            healthVisible = new boolean[pickup.length];
            for (int j = healthVisible.length - 1; j >= 0; j--) {
                healthVisible[j] = true;
            }

            int knife[][] = {
                {656, DISPLAY_HEIGHT - 16 - 8},
                {976, DISPLAY_HEIGHT - 16 - 8},
                {1312, DISPLAY_HEIGHT - 16 - 8},
                {1792, DISPLAY_HEIGHT - 16 - 8},
                {2240, DISPLAY_HEIGHT - 16 - 8},
                {3200, DISPLAY_HEIGHT - 16 - 8},
            };
            knifePickups = knife;
            knifeVisible = new boolean[knife.length];
            for (int j = knifeVisible.length - 1; j >= 0; j--) {
                knifeVisible[j] = true;
            }

            // The player restarts at (50, 105) with full lives.
            player.respawn();
            player.lives = 5;
            player.setPosition(50, DISPLAY_HEIGHT - 103);

            // Enemies start 200 px ahead of the player, 100 px apart, with their feet aligned to
            // the player's: enemy 0, 65 px high against a 75 px player frame, gets y 105 + 10 =
            // 115.
            for (int i = enemies.length - 1; i >= 0; i--) {
                enemies[i].setPosition(player.getX() + 200 + i * 100, player.getY() -
                        (enemies[i].frameHeight - player.frameHeight));
            }
        } else if (stage == 3) {
            // The stage 3 door is taller, y 112 to 160.
            int door[][] = {
                {levelWidth - 24, 112, levelWidth + 48, 160},
            };
            doors = door;
            doorVis = new boolean[door.length];
            for (int j = doorVis.length - 1; j >= 0; j--) {
                doorVis[j] = true;
            }

            // Pickups sit at y 181 or y 117.
            int pickup[][] = {
                {656, DISPLAY_HEIGHT - 32 + 5},
                {1072, DISPLAY_HEIGHT - 96 + 5},
                {1472, DISPLAY_HEIGHT - 32 + 5},
                {2000, DISPLAY_HEIGHT - 32 + 5},
                {2240, DISPLAY_HEIGHT - 32 + 5},
                {3360, DISPLAY_HEIGHT - 96 + 5},
            };
            healthPickups = pickup;
            healthVisible = new boolean[pickup.length];
            for (int j = healthVisible.length - 1; j >= 0; j--) {
                healthVisible[j] = true;
            }

            // Knives lie at y 192.
            int knife[][] = {
                {816, DISPLAY_HEIGHT - 16},
                {1296, DISPLAY_HEIGHT - 16},
                {1792, DISPLAY_HEIGHT - 16},
                {2112, DISPLAY_HEIGHT - 16},
                {2400, DISPLAY_HEIGHT - 16},
                {2880, DISPLAY_HEIGHT - 16},
            };
            knifePickups = knife;
            knifeVisible = new boolean[knife.length];
            for (int j = knifeVisible.length - 1; j >= 0; j--) {
                knifeVisible[j] = true;
            }

            player.respawn();
            player.lives = 5;
            // Five pits at y 181. sliderPlaced false means the slider has not yet been placed for that
            // pit.
            int pit[][] = {
                {288, DISPLAY_HEIGHT - 32 + 5},
                {1008, DISPLAY_HEIGHT - 32 + 5},
                {1744, DISPLAY_HEIGHT - 32 + 5},
                {2480, DISPLAY_HEIGHT - 32 + 5},
                {3216, DISPLAY_HEIGHT - 32 + 5},};
            pits = pit;
            sliderPlaced = new boolean[pit.length];
            for (int j = sliderPlaced.length - 1; j >= 0; j--) {
                sliderPlaced[j] = false;  //not triggered yet
            }

            // The player starts at (40, 119); enemies are spaced 188 px apart.
            player.setPosition(40, DISPLAY_HEIGHT - 89);
            for (int i = enemies.length - 1; i >= 0; i--) {
                enemies[i].setPosition(player.getX() + 200 + i * 188,
                        player.getY() - (enemies[i].frameHeight - player.frameHeight));
            }
        } else if (stage == LAST_STAGE) {

            player.respawn();
            // Player at (100, 98) and the boss 300 px to its right at y 38.
            player.setPosition(100, DISPLAY_HEIGHT - 110);

            // Two pickups at x 96 and 400, y 160; healthReturnTime holds their return times.
            int pickup[][] = {
                {96, DISPLAY_HEIGHT - 48},
                {400, DISPLAY_HEIGHT - 48}
            };
            healthPickups = pickup;
            healthVisible = new boolean[pickup.length];
            // Return times start at 0; they are read only for hidden pickups.
            healthReturnTime = new long[pickup.length];
            for (int j = healthVisible.length - 1; j >= 0; j--) {
                healthVisible[j] = true;
            }

            // The boss replaces the three regular enemies; doors, pits and knives from the
            // previous stage stay allocated, but the boss stage does not read them.
            enemies = new Enemy[1];
            try {
                enemies[0] = new Enemy(Image.createImage("/e4.png"), 69, 82, 4);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            enemies[0].setPosition(player.getX() + 300, DISPLAY_HEIGHT - 170);
        }

    }

    /**
     * Canvas callback when the screen is hidden: the music is stopped and a running level is
     * paused into the in-game menu.
     */
    protected final void hideNotify() {
        try {
            sounds[SOUND_MUSIC].stop();
        } catch (MediaException e) {
            e.printStackTrace();
        }
        if (state >= STATE_RUN_LEVEL) {
            pauseGame();
        }
    }

    /**
     * Runs one menu frame: polls keys at most every 500 ms, turns them into -1 (up), +1 (down) or
     * -5 (select), carries out the selected item of menuPage, moves the cursor past disabled items
     * and draws the list.
     */
    private void handleMenu() {
        int keyState = 0;
        if (keypadDelay < System.currentTimeMillis()) {
            keypadDelay = System.currentTimeMillis() + 500;
            keyState = getKeyStates();

            if (keyState != 0) {
                // Any key restarts the music if sound is on, for example after hideNotify stopped
                // it.
                if (volume > 0 && sounds[SOUND_MUSIC].getState() != Player.STARTED) {
                    try {
                        sounds[SOUND_MUSIC].start();

                    } catch (MediaException e) {
                        e.printStackTrace();
                    }
                }

                if ((keyState & GameCanvas.UP_PRESSED) != 0) {
                    keyState = -1;
                } else if ((keyState & GameCanvas.DOWN_PRESSED) != 0) {
                    keyState = +1;
                } else if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
                    keyState = -5;
                }
            }
        }

        if (softKeyPressed) {
            keyState = -5;              // soft key selects the current item
        }
        softKeyPressed = false;
        // Select: menuPage decides what the item under menuCursor does.
        if (keyState == -5) {
            switch (menuPage) {
                // Main page: 0 start, 1 options, 2 high scores, 3 help, 4 about, and the last item
                // asks to exit.
                case MENU_MAIN:
                    switch (menuCursor) {
                        case 0:
                            if (language == TRAD_CHINESE) {
                                menuItems = t_menuContinue;
                            } else if (language == SIMP_CHINESE) {
                                menuItems = s_menuContinue;
                            } else {
                                menuItems = e_menuContinue;
                            }
                            menuPage = MENU_CONTINUE;
                            break;

                        case 1:
                            if (language == TRAD_CHINESE) {
                                menuItems = t_menuOptions;
                            } else if (language == SIMP_CHINESE) {
                                menuItems = s_menuOptions;
                            } else {
                                menuItems = e_menuOptions;
                            }
                            menuPage = MENU_OPTIONS;
                            break;

                        // High scores, help and about wrap their text to 156 px and restart the
                        // transition before changing state.
                        case 2:
                            if (language == TRAD_CHINESE) {
                                textLineCount = wrapText("分數", DISPLAY_WIDTH - 20, 0);
                            } else if (language == SIMP_CHINESE) {
                                textLineCount = wrapText("分数", DISPLAY_WIDTH - 20, 0);
                            } else {
                                textLineCount = wrapText("HIGH SCORES", DISPLAY_WIDTH - 20, 0);
                            }

                            firstLineIndex = 0;
                            transitionCounter = 0;
                            state = STATE_HIGH_SCORES;
                            break;
                        case 3: //help page
                            if (language == TRAD_CHINESE) {
                                textLineCount = wrapText(helpControlsTc, DISPLAY_WIDTH - 20, 0);
                            } else if (language == SIMP_CHINESE) {
                                textLineCount = wrapText(helpControlsSc, DISPLAY_WIDTH - 20, 0);
                            } else {
                                textLineCount = wrapText(helpControlsEn, DISPLAY_WIDTH - 20, 0);
                            }

                            firstLineIndex = 0;
                            transitionCounter = 0;
                            state = STATE_HELP_SCREEN;
                            break;
                        case 4: //about screen
                            if (language == TRAD_CHINESE) {
                                textLineCount = wrapText(aboutTc, DISPLAY_WIDTH - 20, 0);
                            } else if (language == SIMP_CHINESE) {
                                textLineCount = wrapText(aboutSc, DISPLAY_WIDTH - 20, 0);
                            } else {
                                textLineCount = wrapText(aboutEn, DISPLAY_WIDTH - 20, 0);
                            }

                            firstLineIndex = 0;
                            transitionCounter = 0;
                            state = STATE_ABOUT;
                            break;

                        // The last item (exit) asks for confirmation; confirmingExit marks this as
                        // the exit question.
                        default: //exit yes or no
                            menuCursor = 0;

                            if (language == TRAD_CHINESE) {
                                menuItems = t_yesNo;
                            } else if (language == SIMP_CHINESE) {
                                menuItems = s_yesNo;
                            } else {
                                menuItems = e_yesNo;
                            }
                            menuPage = MENU_QUIT_CONFIRM;
                            confirmingExit = true;
                            break;
                    }

                    break;

                // In-game page: 0 resumes, 1 and 2 open sound and vibration, 3 returns to the main
                // menu.
                case MENU_INGAME:
                    switch (menuCursor) {
                        case 0:
                            resumeGame();
                            break;

                        case 1:
                            // The cursor starts on the current level: volume 66 puts it on item 2.
                            menuCursor = volume / 33;
                            if (language == TRAD_CHINESE) {
                                menuItems = t_menuVolume;
                            } else if (language == SIMP_CHINESE) {
                                menuItems = s_menuVolume;
                            } else {
                                menuItems = e_menuVolume;
                            }

                            menuPage = MENU_VOLUME;
                            break;
                        case 2:
                            //vibra case
                            if (vibra) {
                                menuCursor = 0;
                            } else {
                                menuCursor = 1;
                            }

                            if (language == TRAD_CHINESE) {
                                menuItems = t_switch;
                            } else if (language == SIMP_CHINESE) {
                                menuItems = s_switch;
                            } else {
                                menuItems = e_switch;
                            }
                            menuPage = MENU_VIBRATION;
                            break;
                        case 3: //main screen
                            // Leaving for the main menu keeps paused set and the continue item
                            // enabled under a new label, so that item later resumes the paused
                            // level rather than loading the save.
                            menuCursor = 0;
                            if (language == TRAD_CHINESE) {
                                menuItems = t_menuMain;
                            } else if (language == SIMP_CHINESE) {
                                menuItems = s_menuMain;
                            } else {
                                menuItems = e_menuMain;
                            }
                            menuPage = MENU_MAIN;
                            this.getKeyStates();
                            if (language == TRAD_CHINESE) {
                                t_menuContinue[0] = "重新開始";
                            } else if (language == SIMP_CHINESE) {
                                s_menuContinue[0] = "重新开始";
                            } else {
                                e_menuContinue[0] = "RESUME";
                            }
                            this.keypadDelay = System.currentTimeMillis() + 500;
                            break;
                    }

                    break;

                // Options page: 0 sound, 1 vibration, 2 language, and the last item goes back.
                case MENU_OPTIONS:
                    switch (menuCursor) {
                        case 0:
                            menuCursor = volume / 33;
                            if (language == TRAD_CHINESE) {
                                menuItems = t_menuVolume;
                            } else if (language == SIMP_CHINESE) {
                                menuItems = s_menuVolume;
                            } else {
                                menuItems = e_menuVolume;
                            }

                            menuPage = MENU_VOLUME;
                            break;
                        case 1:
                            //vibra case
                            if (vibra) {
                                menuCursor = 0;
                            } else {
                                menuCursor = 1;
                            }

                            if (language == TRAD_CHINESE) {
                                menuItems = t_switch;
                            } else if (language == SIMP_CHINESE) {
                                menuItems = s_switch;
                            } else {
                                menuItems = e_switch;
                            }
                            menuPage = MENU_VIBRATION;
                            break;

                        case 2://setting lang
                            if (language == TRAD_CHINESE) {
                                menuItems = t_menuLang;
                            } else if (language == SIMP_CHINESE) {
                                menuItems = s_menuLang;
                            } else {
                                menuItems = e_menuLang;
                            }
                            menuPage = MENU_LANGUAGE;
                            break;

                        // Back returns to the in-game page while paused, else to the main page.
                        default: //back
                            if (paused) {
                                if (language == TRAD_CHINESE) {
                                    menuItems = t_menuIngame;
                                } else if (language == SIMP_CHINESE) {
                                    menuItems = s_menuIngame;
                                } else {
                                    menuItems = e_menuIngame;
                                }
                                menuPage = MENU_INGAME;
                            } else {
                                if (language == TRAD_CHINESE) {
                                    menuItems = t_menuMain;
                                } else if (language == SIMP_CHINESE) {
                                    menuItems = s_menuMain;
                                } else {
                                    menuItems = e_menuMain;
                                }
                                menuPage = MENU_MAIN;
                            }
                            break;

                    }
                    break;

                // Choosing a level saves the settings and reapplies it to the players; the last
                // item changes nothing. Either way the page returns to where it came from.
                case MENU_VOLUME:
                    switch (menuCursor) {
                        case 0: //off
                            volume = 0;
                            saveSettings();
                            loadSounds();
                            break;
                        case 1:
                            volume = 33;
                            saveSettings();
                            loadSounds();
                            break;
                        case 2:
                            volume = 66;
                            saveSettings();
                            loadSounds();
                            break;
                        case 3:
                            volume = 100;
                            saveSettings();
                            loadSounds();
                            break;
                    }

                    if (paused) {
                        if (language == TRAD_CHINESE) {
                            menuItems = t_menuIngame;
                        } else if (language == SIMP_CHINESE) {
                            menuItems = s_menuIngame;
                        } else {
                            menuItems = e_menuIngame;
                        }
                        menuPage = MENU_INGAME;
                    } else {
                        //return to the menupage
                        if (language == TRAD_CHINESE) {
                            menuItems = t_menuOptions;
                        } else if (language == SIMP_CHINESE) {
                            menuItems = s_menuOptions;
                        } else {
                            menuItems = e_menuOptions;
                        }
                        menuPage = MENU_OPTIONS;
                    }
                    break;

                case MENU_VIBRATION:
                    switch (menuCursor) {
                        case 0://on
                            vibra = true;
                            // Turning vibration on vibrates once for 1 s as feedback.
                            midlet.vibra(1000);
                            saveSettings();
                            break;
                        case 1://off
                            vibra = false;
                            saveSettings();
                            break;
                    }

                    if (paused) {
                        if (language == TRAD_CHINESE) {
                            menuItems = t_menuIngame;
                        } else if (language == SIMP_CHINESE) {
                            menuItems = s_menuIngame;
                        } else {
                            menuItems = e_menuIngame;
                        }
                        menuPage = MENU_INGAME;

                    } else {
                        //return to the menupage
                        if (language == TRAD_CHINESE) {
                            menuItems = t_menuOptions;
                        } else if (language == SIMP_CHINESE) {
                            menuItems = s_menuOptions;
                        } else {
                            menuItems = e_menuOptions;
                        }
                        menuPage = MENU_OPTIONS;
                    }

                    break;

                // Confirmation page: item 0 is no and item 1 yes; confirmingExit and
                // confirmingNewGame tell which question is open.
                case MENU_QUIT_CONFIRM:

                    switch (menuCursor) {
                        case 0: {
                            // No returns to the page that asked.
                            if (confirmingExit) {
                                confirmingExit = false;
                                menuCursor = 0;
                                if (language == TRAD_CHINESE) {
                                    menuItems = t_menuMain;
                                } else if (language == SIMP_CHINESE) {
                                    menuItems = s_menuMain;
                                } else {
                                    menuItems = e_menuMain;
                                }
                                menuPage = MENU_MAIN;
                            } else if (confirmingNewGame) {
                                menuCursor = 0;
                                if (language == TRAD_CHINESE) {
                                    menuItems = t_menuContinue;
                                } else if (language == SIMP_CHINESE) {
                                    menuItems = s_menuContinue;
                                } else {
                                    menuItems = e_menuContinue;
                                }

                                menuPage = MENU_CONTINUE;
                            } else {
                                menuCursor = 0;
                                if (language == TRAD_CHINESE) {
                                    menuItems = t_menuMain;
                                } else if (language == SIMP_CHINESE) {
                                    menuItems = s_menuMain;
                                } else {
                                    menuItems = e_menuMain;
                                }
                                menuPage = MENU_MAIN;
                            }
                            break;
                        }
                        case 1: {
                            // Yes to exit stops every sound, cancels the frame timer and asks the
                            // MIDlet to end the application.
                            if (confirmingExit) {
                                //exit
                                try {
                                    for (int i = sounds.length - 1; i >= 0; i--) {
                                        sounds[i].stop();
                                    }
                                } catch (MediaException ex1) {
                                    ex1.printStackTrace();
                                }
                                gameTimer.cancel();
                                gameTimer = null;
                                midlet.destroyApp(true);
                                midlet.notifyDestroyed();
                            } else if (confirmingNewGame) {
                                //start a new game, dropping the saved progress
                                paused = false;
                                // Yes to a new game unpauses and starts it on the next frame.
                                state = STATE_NEW_GAME;
                            }
                            break;
                        }
                    }
                    break;
                case MENU_CONTINUE:
                    switch (menuCursor) {
                        case 0://continue stage
                            // While paused the first item resumes the level; otherwise it loads
                            // the stage and score kept in bytes_settings.
                            if (paused) {
                                confirmingNewGame = false;
                                paused = false;
                                resumeGame();

                            } else {
                                stage = bytes_settings[1];
                                // The score comes from settings bytes 2 to 4, least significant
                                // first: 0x10, 0x27, 0x00 give 0x2710 = 10000. An invalid saved
                                // stage starts a new game instead.
                                if (stage > 0 && stage <= LAST_STAGE) {
                                    //continue the saved game
                                    score = bytes_settings[4] << 16 & 0x00FF0000 |
                                            bytes_settings[3] << 8 & 0x0000FF00 |
                                            bytes_settings[2] & 0x000000FF;
                                    firstLineIndex = 0;
                                    transitionCounter = 0;
                                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                                    startLevel();
                                    state = STATE_LOAD_LEVEL;
                                } else {
                                    state = STATE_NEW_GAME;
                                }
                            }
                            break;
                        case 1: //new game
                            // New game asks for confirmation only while the continue item is
                            // enabled, that is when there is progress to lose; otherwise it starts
                            // at once.
                            if (language == TRAD_CHINESE) {
                                if (t_menuContinue[0].charAt(0) == '*') {
                                    state = STATE_NEW_GAME;
                                    break;
                                }
                                confirmingNewGame = true;
                                menuCursor = 0;
                                menuItems = t_yesNo;
                                menuPage = MENU_QUIT_CONFIRM;
                            } else if (language == SIMP_CHINESE) {
                                if (s_menuContinue[0].charAt(0) == '*') {
                                    state = STATE_NEW_GAME;
                                    break;
                                }
                                confirmingNewGame = true;
                                menuCursor = 0;
                                menuItems = s_yesNo;
                                menuPage = MENU_QUIT_CONFIRM;
                            } else {
                                if (e_menuContinue[0].charAt(0) == '*') {
                                    state = STATE_NEW_GAME;
                                    break;
                                }
                                confirmingNewGame = true;
                                menuCursor = 0;
                                menuItems = e_yesNo;
                                menuPage = MENU_QUIT_CONFIRM;
                            }

                            break;

                        case 2: //practice
                            // Practice shows its hint, remembers the player's defeat state and
                            // position, and places the player at (44, 88) with layout -1 and the
                            // music stopped.
                            if (language == TRAD_CHINESE) {
                                textLineCount = wrapText("\u6309\u4efb\u4e00\u7d44\u5408\u5f0f\u7684\u653b\u64ca\u548c\u65b9\u5411\u9375.\u60f3\u770b\u66f4\u591a\u7d30\u7bc0\u8acb\u700f\u89bd\u5e6b\u52a9\u7684\u9078\u9805.", DISPLAY_WIDTH + 20, 0);
                            } else if (language == SIMP_CHINESE) {
                                textLineCount = wrapText("\u6309\u4efb\u4e00\u7ec4\u5408\u5f0f\u7684\u653b\u51fb\u548c\u65b9\u5411\u952e .\u60f3\u770b\u66f4\u591a\u7ec6\u8282\u8bf7\u6d4f\u89c8\u5e2e\u52a9\u7684\u9009\u9879.", DISPLAY_WIDTH + 20, 0);
                            } else {
                                textLineCount = wrapText("Press any combination of fire and direction keys. For details browse help section.", DISPLAY_WIDTH + 20, 0);
                            }
                            firstLineIndex = 0;
                            transitionCounter = 0;

                            if (player.state == 5) {
                                wasDefeated = true;
                            } else {
                                wasDefeated = false;
                            }
                            saveX = player.getX();
                            saveY = player.getY(); //restored when the practice ends
                            player.respawn();
                            player.setPosition(HALF_WIDTH - (HALF_WIDTH / 2), HALF_HEIGHT - 16);

                            player.loadLayout(-1);
                            try {
                                sounds[SOUND_MUSIC].stop();
                            } catch (MediaException e) {
                                e.printStackTrace();
                            }
                            state = STATE_PRACTICE;

                            break;
                        default:
                            if (language == TRAD_CHINESE) {
                                menuItems = t_menuMain;
                            } else if (language == SIMP_CHINESE) {
                                menuItems = s_menuMain;
                            } else {
                                menuItems = e_menuMain;
                            }

                            menuPage = MENU_MAIN;
                            break;
                    }
                    break;

                case MENU_LANGUAGE:
                    // Choosing a language switches to that language's options page; the title
                    // image follows on the next menu entry.
                    switch (menuCursor) {
                        case 0:
                            language = TRAD_CHINESE;
                            if (language == TRAD_CHINESE) {
                                menuItems = t_menuOptions;
                            } else if (language == SIMP_CHINESE) {
                                menuItems = s_menuOptions;
                            } else {
                                menuItems = e_menuOptions;
                            }
                            menuPage = MENU_OPTIONS;
                            break;
                        case 1:
                            language = SIMP_CHINESE;
                            if (language == TRAD_CHINESE) {
                                menuItems = t_menuOptions;
                            } else if (language == SIMP_CHINESE) {
                                menuItems = s_menuOptions;
                            } else {
                                menuItems = e_menuOptions;
                            }
                            menuPage = MENU_OPTIONS;
                            break;
                        case 2:
                            language = ENGLISH;
                            if (language == TRAD_CHINESE) {
                                menuItems = t_menuOptions;
                            } else if (language == SIMP_CHINESE) {
                                menuItems = s_menuOptions;
                            } else {
                                menuItems = e_menuOptions;
                            }
                            menuPage = MENU_OPTIONS;
                            break;

                        default://go back
                            if (paused) {
                                if (language == TRAD_CHINESE) {
                                    menuItems = t_menuIngame;
                                } else if (language == SIMP_CHINESE) {
                                    menuItems = s_menuIngame;
                                } else {
                                    menuItems = e_menuIngame;
                                }
                                menuPage = MENU_INGAME;
                            } else {
                                if (language == TRAD_CHINESE) {
                                    menuItems = t_menuOptions;
                                } else if (language == SIMP_CHINESE) {
                                    menuItems = s_menuOptions;
                                } else {
                                    menuItems = e_menuOptions;
                                }
                                menuPage = MENU_OPTIONS;
                            }
                            break;
                    }
                    break;
            }
            //volume and vibration pages keep the cursor on the current setting
            if (menuPage != MENU_VOLUME && menuPage != MENU_VIBRATION) {
                menuCursor = 0;
            }
        }
        //items starting with '*' are disabled and skipped
        if (menuItems[menuCursor].charAt(0) == '*') {
            // The cursor cannot rest on a disabled item; it is pushed on as if DOWN were pressed.
            keyState = 1;
        }
        if (keyState == 1 || keyState == -1) {
            // Moves with wraparound, skipping '*' items: on e_menuContinue with item 0 disabled,
            // UP from item 1 passes 0 and -1 and lands on 3, BACK.
            do {
                menuCursor += keyState;
                if (menuCursor == -1) {
                    menuCursor = menuItems.length - 1;
                } else if (menuCursor == menuItems.length) {
                    menuCursor = 0;
                }
            } while (menuItems[menuCursor].charAt(0) == '*');
        }
        // Enabled items are drawn 17 px apart from y 85, centred on x 130; yes/no starts at y 115,
        // and the English language list is centred at x 110.
        for (int i = 0; i < menuItems.length; i++) {
            if (menuItems[i].charAt(0) != '*') {
                if (i == menuCursor) {
                    g.setFont(largeFont);
                    g.setColor(0xffffff);
                } else {
                    g.setFont(smallFont);
                    g.setColor(0xff9c00);
                }
                if (menuItems == t_yesNo || menuItems == s_yesNo ||
                        menuItems == e_yesNo) {
                    g.drawString(menuItems[i], 130, (115 + i * 17), Graphics.TOP | Graphics.HCENTER);
                } else {
                    if (menuItems == e_menuLang) {
                        g.drawString(menuItems[i], 110, 85 + i * 17, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        g.drawString(menuItems[i], 130, 85 + i * 17, Graphics.TOP | Graphics.HCENTER);
                    }
                }

            }
        }

    }

    /**
     * -7 (the right soft key, shown as pause) pauses a running level. -6 (left soft key) is stored
     * in softKeyPressed for the next frame.
     */
    public final void keyPressed(int key) {
        if (key == -7) {
            if (state >= STATE_RUN_LEVEL)
            {
                pauseGame();
            }
        } else if (key == -6) {
            softKeyPressed = true;
        }
    }

    /**
     * Switches a running level to the in-game menu. A second call while paused returns at once, so
     * lastState keeps the level state rather than STATE_MENU.
     */
    private void pauseGame() {
        if (paused) {
            return;
        }
        try {
            sounds[SOUND_MUSIC].stop();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        // Clears the camera so the menu draws in screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        if (language == TRAD_CHINESE) {
            menuItems = t_menuIngame;
        } else if (language == SIMP_CHINESE) {
            menuItems = s_menuIngame;
        } else {
            menuItems = e_menuIngame;
        }
        menuPage = MENU_INGAME;
        menuCursor = 0;
        lastState = state;
        read_delay = System.currentTimeMillis() + 200;
        this.getKeyStates();
        state = STATE_MENU;
        paused = true;
    }

    /**
     * Returns to the state saved when pausing, which pauseGame recorded as the level state.
     */
    private void resumeGame() {
        paused = false;
        try {
            sounds[SOUND_MUSIC].stop();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        state = lastState;
    }

    /**
     * Name entry on key release with phone multi-tap: digits 2 to 9 cycle letters, 1 enters '-',
     * clear keys delete, and OK or the left soft key accepts a name of at least one letter.
     * Nothing happens while inputName is false.
     */
    public final void keyReleased(int key) {
        if (inputName) {
            // Codes 49..57 are '1'..'9' (Canvas.KEY_NUM1 to KEY_NUM9). '1' enters '-', the others
            // letters.
            if (key >= KEY_NUM1 && key <= KEY_NUM9) {
                // A repeat of the same key within the 2 s window rewrites the previous slot: the
                // index steps back, tapCount rises and the next letter is written. Example: 2
                // pressed quickly gives A, then B, C, then '2' itself, then A again.
                if (lastNameKeyPressed == key && read_delay > System.currentTimeMillis() && current_char_index > 0) //same key is pressed again before over
                {
                    current_char_index--;
                    tapCount++;
                    read_delay = System.currentTimeMillis() + WRITE_DELAY;
                    lastNameKeyPressed = key;
                    switch (key) {
                        case Canvas.KEY_NUM7: //PQRS
                            if (tapCount < 4) {
                                // Letters come from the key code: key + 15 + 2 * (key - KEY_NUM2)
                                // + tapCount. KEY_NUM2 (50) gives 65, 'A', and KEY_NUM7 (55) gives
                                // 80, 'P'; keys 8 and 9 use literal letters because the fourth
                                // letter on 7 breaks the pattern.
                                name_array[current_char_index] = (char) (key + 15 + (2 * (key - KEY_NUM2)) + tapCount);
                                current_char_index++;
                            } else if (tapCount == 4) {
                                // After the letters the digit itself is entered; a key code equals
                                // its digit's char code, so 55 is '7'.
                                name_array[current_char_index] = (char) (key);
                                current_char_index++;
                            } else {
                                tapCount = 0;
                                name_array[current_char_index] = (char) (key + 15 + (2 * (key - KEY_NUM2)));
                                current_char_index++;
                            }
                            break;
                        case Canvas.KEY_NUM8: //TUV
                            if (tapCount < 3) {
                                name_array[current_char_index] = (char) (('T') + tapCount);
                                current_char_index++;
                            } else if (tapCount == 3) {
                                name_array[current_char_index] = (char) (key);
                                current_char_index++;
                            } else {
                                tapCount = 0;
                                name_array[current_char_index] = 'T';
                                current_char_index++;
                            }
                            break;

                        case Canvas.KEY_NUM9: //WXYZ
                            if (tapCount < 4) {
                                name_array[current_char_index] = (char) (('W') + tapCount);
                                current_char_index++;
                            } else if (tapCount == 4) {
                                name_array[current_char_index] = (char) (key);
                                current_char_index++;
                            } else {
                                tapCount = 0;
                                name_array[current_char_index] = 'W';
                                current_char_index++;
                            }
                            break;
                        default: //three letter keys
                            if (tapCount < 3) {
                                name_array[current_char_index] = (char) (key + 15 + (2 * (key - KEY_NUM2)) + tapCount);
                                current_char_index++;
                            } else if (tapCount == 3) {
                                name_array[current_char_index] = (char) (key);
                                current_char_index++;
                            } else {
                                tapCount = 0;
                                name_array[current_char_index] = (char) (key + 15 + (2 * (key - KEY_NUM2)));
                                current_char_index++;
                            }
                            break;
                    }


                } else if (current_char_index < max_name_length) {
                    // A new key fills a fresh slot with its first letter, if the name still has
                    // room, and opens a 2 s window for repeats.
                    tapCount = 0;
                    read_delay = System.currentTimeMillis() + WRITE_DELAY;
                    lastNameKeyPressed = key;
                    switch (key) {
                        case KEY_NUM1: //-
                            name_array[current_char_index] = '-';
                            current_char_index++;
                            // '1' has no other letters, so a repeat enters another '-'.
                            read_delay = System.currentTimeMillis();
                            break;
                        case KEY_NUM8: //T
                            name_array[current_char_index] = 'T';
                            current_char_index++;
                            break;
                        case KEY_NUM9: //W
                            name_array[current_char_index] = 'W';
                            current_char_index++;
                            break;
                        default:
                            name_array[current_char_index] = (char) (key + 15 + (2 * (key - KEY_NUM2)));
                            current_char_index++;
                            break;
                    }
                }
            } else if ((key == -8 || key == -7 || key == -23) && current_char_index > 0) { //clear key
                // Clear keys (-8, -7, -23) delete the last letter and close the multi-tap window.
                current_char_index--;
                name_array[current_char_index] = ' ';
                read_delay = System.currentTimeMillis();
            } else if (key == -4) {
                // -4 closes the window so the next press of the same key starts a new letter.
                read_delay = System.currentTimeMillis();
            } else if ((key == -5 || key == -6) && current_char_index >= 1) { //accept by ok
                inputName = false;
            }
        }
    }

    /**
     * Creates the three players once from the first three file names, MIDI for .mid and WAV
     * otherwise, and loops the music; then applies volume to the players or stops all three when
     * volume is 0. Called again after every volume change.
     */
    private void loadSounds() {
        if (sounds == null) {
            String soundFiles[] = {"/bg.mid", "/sword.wav", "/attack.wav", "/bg2.wav"};

            sounds = new Player[3];

            for (int counter = 0; counter < sounds.length; counter++) {
                try {
                    // A failing resource leaves that player null; the exception is printed and
                    // loading continues with the next file.
                    InputStream stream = getClass().getResourceAsStream(soundFiles[counter]);
                    if (soundFiles[counter].endsWith("mid")) {
                        sounds[counter] = Manager.createPlayer(stream, "audio/midi");
                    } else {
                        sounds[counter] = Manager.createPlayer(stream, "audio/x-wav");
                    }
                    sounds[counter].realize();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(" " + e.getMessage());
                }
            }
            // A loop count of -1 repeats the music without end.
            sounds[SOUND_MUSIC].setLoopCount(-1); //repeat the music
        }
        if (volume > 0) {
            VolumeControl volumeControl = (VolumeControl) sounds[SOUND_MUSIC].getControl("VolumeControl");
            volumeControl.setLevel(volume);
            volumeControl = (VolumeControl) sounds[SOUND_HIT].getControl("VolumeControl");
            if (volumeControl != null) volumeControl.setLevel(volume);
            volumeControl = (VolumeControl) sounds[SOUND_ATTACK].getControl("VolumeControl");
            if (volumeControl != null) volumeControl.setLevel(volume);
        } else {
            try {
                sounds[SOUND_MUSIC].stop();
                sounds[SOUND_HIT].stop();
                sounds[SOUND_ATTACK].stop();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Writes volume, vibration, stage and score into record 1 of JDB. Example: volume 66,
     * vibration on, stage 3 and score 70000 (0x011170) give the bytes 0x06, 0x03, 0x70, 0x11,
     * 0x01.
     */
    private void saveSettings() {
        bytes_settings[0] = (byte) (volume / 33); //0 to 3
        if (vibra) {
            bytes_settings[0] |= 0x04;
        }
        bytes_settings[1] = (byte) stage;
        bytes_settings[2] = (byte) score;
        bytes_settings[3] = (byte) (score >>> 8);
        bytes_settings[4] = (byte) (score >>> 16);
        try {
            rs = RecordStore.openRecordStore("JDB", true);
            // Record 1 is replaced if the store has records, otherwise created.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, bytes_settings, 0, 5);
            } else {
                rs.addRecord(bytes_settings, 0, 5);
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("cant write into rs : " + ex);
        }
    }

    /**
     * Reads the five 14-byte score records (6 name bytes, then a 3-byte score) into scores and
     * returns their names. On any store error the remaining names stay null and the scores keep
     * their previous values.
     */
    private String[] loadHighScores(int[] scores) {
        byte bytes_scores[] = null;

        String[] names = new String[5];
        try {
            rs = RecordStore.openRecordStore("JScoresDB", true);
            // each record: 6 bytes name, 3 bytes score
            bytes_scores = rs.getRecord(1);
            // The name is the first six bytes decoded with the default encoding; the score is
            // rebuilt least significant byte first, so bytes 6 to 8 of 0xE8, 0x03, 0x00 give 1000.
            names[0] = new String(bytes_scores, 0, 6); //name
            scores[0] = bytes_scores[6] & 0x000000FF | bytes_scores[7] << 8 & 0x0000FF00 |
                    bytes_scores[8] << 16 & 0x00FF0000;
            bytes_scores = rs.getRecord(2);
            names[1] = new String(bytes_scores, 0, 6); //name
            scores[1] = bytes_scores[6] & 0x000000FF | bytes_scores[7] << 8 & 0x0000FF00 |
                    bytes_scores[8] << 16 & 0x00FF0000;
            bytes_scores = rs.getRecord(3);
            names[2] = new String(bytes_scores, 0, 6); //name
            scores[2] = bytes_scores[6] & 0x000000FF | bytes_scores[7] << 8 & 0x0000FF00 |
                    bytes_scores[8] << 16 & 0x00FF0000;
            bytes_scores = rs.getRecord(4);
            names[3] = new String(bytes_scores, 0, 6); //name
            scores[3] = bytes_scores[6] & 0x000000FF | bytes_scores[7] << 8 & 0x0000FF00 |
                    bytes_scores[8] << 16 & 0x00FF0000;
            bytes_scores = rs.getRecord(5);
            names[4] = new String(bytes_scores, 0, 6); //name
            scores[4] = bytes_scores[6] & 0x000000FF | bytes_scores[7] << 8 & 0x0000FF00 |
                    bytes_scores[8] << 16 & 0x00FF0000;
            rs.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("cant open scores recordStore " + ex);
        }
        return names;
    }

    /**
     * Inserts the current score and name into the five ranked records of JScoresDB if it beats any
     * of them; zero or negative scores are not saved.
     */
    private void saveScore() {
        if (score <= 0) {
            return;
        }
        byte records[][] = new byte[14][5];
        int scores_values[] = new int[5];

        int i_rank = -1;
        try {
            rs = RecordStore.openRecordStore("JScoresDB", true);
            records[0] = rs.getRecord(1);
            scores_values[0] = records[0][6] & 0x000000FF | records[0][7] << 8 & 0x0000FF00 |
                    records[0][8] << 16 & 0x00FF0000;
            records[1] = rs.getRecord(2);
            scores_values[1] = records[1][6] & 0x000000FF | records[1][7] << 8 & 0x0000FF00 |
                    records[1][8] << 16 & 0x00FF0000;
            records[2] = rs.getRecord(3);
            scores_values[2] = records[2][6] & 0x000000FF | records[2][7] << 8 & 0x0000FF00 |
                    records[2][8] << 16 & 0x00FF0000;
            records[3] = rs.getRecord(4);
            scores_values[3] = records[3][6] & 0x000000FF | records[3][7] << 8 & 0x0000FF00 |
                    records[3][8] << 16 & 0x00FF0000;
            records[4] = rs.getRecord(5);
            scores_values[4] = records[4][6] & 0x000000FF | records[4][7] << 8 & 0x0000FF00 |
                    records[4][8] << 16 & 0x00FF0000;
            // The loop keeps the lowest index whose score is beaten, which is the best rank
            // reached. Example: stored 500, 400, 300, 200, 100 and a score of 350 give rank 2.
            for (int j = 4; j >= 0; j--) {
                if (score > scores_values[j]) {
                    i_rank = j;
                }
            }
            if (i_rank != -1) { //insert the score on this position
                int j = 4;
                // Shifts records down from the rank, dropping the last: for rank 2, record 4 takes
                // 3's bytes, 3 takes 2's, and 2 takes 1's before it is overwritten. The break at j
                // == 0 stops rank 0 from reaching records[-1].
                while (j > i_rank - 1) {
                    System.arraycopy(records[j - 1], 0, records[j], 0, 14);
                    if (--j == 0) {
                        break;
                    }
                }

                // Each char is cast to a byte, keeping its low 8 bits; the score goes in bytes 6
                // to 8, least significant first.
                records[i_rank][0] = (byte) name_array[0];
                records[i_rank][1] = (byte) name_array[1];
                records[i_rank][2] = (byte) name_array[2];
                records[i_rank][3] = (byte) name_array[3];
                records[i_rank][4] = (byte) name_array[4];
                records[i_rank][5] = (byte) name_array[5];
                records[i_rank][6] = (byte) score;
                records[i_rank][7] = (byte) (score >>> 8);
                records[i_rank][8] = (byte) (score >>> 16);

                // Only records from the new rank down changed, so only those are written back.
                for (int k = i_rank; k < 5; k++) { //write
                    rs.setRecord(k + 1, records[k], 0, 14);
                }

                if (language == TRAD_CHINESE) {
                    t_menuMain[2] = "分數";
                } else if (language == SIMP_CHINESE) {
                    s_menuMain[2] = "分数";
                } else {
                    e_menuMain[2] = "HIGHSCORES";
                }

            }

            rs.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("cant open scores recordStore for updation" + ex);
        }
    }

    /**
     * Sets the font metrics used for wrapping the text
     *
     * @param font_index
     */
    private void setTextMetrics(int font_index) {
        // Index 0 uses a fixed 10 x 10 px cell, which wrapText asks for; index 2 takes the small
        // font's height and the width of 'B'; other values keep the previous metrics.
        if (font_index == 0) {
            charWidth = 10;
            lineHeight = 10;
            return;
        } else if (font_index == 2) {
            lineHeight = smallFont.getHeight();
            charWidth = smallFont.charWidth('B');
        }
    }

    /**
     * Animates a box growing from the centre to 160 px, then keeps drawing the full box as the
     * page frame and returns true. Each step adds a fifth of the remaining size plus 1: 0, 33, 59,
     * 80, 97, 110 and so on, reaching 160 on the 18th call.
     */
    private boolean runTransition() {
        if (transitionCounter < 160) {
            transitionCounter = transitionCounter + ((160 - this.transitionCounter) / 5) + 1;
            //draw the growing box
            int displaySize = transitionCounter;
            g.setColor(0x000000);
            g.fillRect(HALF_WIDTH - (displaySize >> 1), HALF_HEIGHT - (displaySize >> 1), displaySize, displaySize);
            g.setColor(0x96FFFE);
            g.drawRect(HALF_WIDTH - (displaySize >> 1), HALF_HEIGHT - (displaySize >> 1), displaySize, displaySize);
            transitionSprite.setFrame(0);
            transitionSprite.setPosition(HALF_WIDTH - (displaySize >> 1), HALF_HEIGHT - (displaySize >> 1));
            transitionSprite.paint(g);
            transitionSprite.setFrame(1);
            transitionSprite.setPosition(HALF_WIDTH + (displaySize >> 1) - 7,
                    HALF_HEIGHT - (displaySize >> 1));
            transitionSprite.paint(g);
            transitionSprite.setFrame(2);
            transitionSprite.setPosition(HALF_WIDTH - (displaySize >> 1),
                    HALF_HEIGHT + (displaySize >> 1) - 7);
            transitionSprite.paint(g);
            transitionSprite.setFrame(3);
            transitionSprite.setPosition(HALF_WIDTH + (displaySize >> 1) - 7,
                    HALF_HEIGHT + (displaySize >> 1) - 7);
            transitionSprite.paint(g);
            // Key presses during the animation are dropped.
            this.getKeyStates();
            return false;
        } else {
            g.setColor(0x000000);
            // The full box spans x 8 to 168 and y 24 to 184; corners sit 7 px in so each 8 px
            // frame overlaps the border.
            g.fillRect(HALF_WIDTH - 80, HALF_HEIGHT - 80, 160, 160);
            g.setColor(0x96FFFE);
            g.drawRect(HALF_WIDTH - 80, HALF_HEIGHT - 80, 160, 160);
            transitionSprite.setFrame(0);
            transitionSprite.setPosition(HALF_WIDTH - 80, HALF_HEIGHT - 80);
            transitionSprite.paint(g);
            transitionSprite.setFrame(1);
            transitionSprite.setPosition(HALF_WIDTH + 80 - 7,
                    HALF_HEIGHT - 80);
            transitionSprite.paint(g);
            transitionSprite.setFrame(2);
            transitionSprite.setPosition(HALF_WIDTH - 80,
                    HALF_HEIGHT + 80 - 7);
            transitionSprite.paint(g);
            transitionSprite.setFrame(3);
            transitionSprite.setPosition(HALF_WIDTH + 80 - 7,
                    HALF_HEIGHT + 80 - 7);
            transitionSprite.paint(g);
            return true;
        }
    }


    /**
     * Splits the given text into individual Lines to be displayed
     *
     * @param text String needs to be splitted, '~' forces a line break
     * @param displayWidth the width of the screen where text will be shown
     * @param startY not used
     * @return total number of lines in the text
     */
    private int wrapText(String text, int displayWidth, int startY) {
        // Widths are counted as characters times 10 px, not measured with the font: with
        // displayWidth 156 a line holds at most 15 characters, with 196 at most 19.
        setTextMetrics(0);
        String wrappedString = "";
        wrappedLineArray = new String[150];
        char ch = ' ';
        int curWidth = 0;
        int prevBreakNum = 0;
        int prevBreakCount = 0;
        int lineCount = 0;
        int curCount = 0;
        for (int i = 0; i < text.length(); i++) {
            ch = text.charAt(i);
            curCount++;
            wrappedString = wrappedString + text.charAt(i);
            curWidth = wrappedString.length() * charWidth;
            // Characters after which a line may end; the last one seen is remembered for cutting.
            if (ch == ' ' || ch == '.' || ch == '!' || ch == '?' || ch == ',' ||
                    ch == '-' || ch == '=') {
                prevBreakNum = i;
                prevBreakCount = curCount;
            }

            // '~' ends the line without itself. A '~' right after a break adds no line, so '~~'
            // acts as one break, while '~ ~' adds a line holding a single space.
            if (ch == '~') { //ends line here
                if (curCount != 1) {
                    if (wrappedString.length() > 0) {
                        wrappedLineArray[lineCount] = wrappedString.substring(0, wrappedString.length() - 1);
                    } else {
                        wrappedLineArray[lineCount] = "";
                    }
                    lineCount++;
                }
                curCount = 0;
                prevBreakCount = 0;
                wrappedString = "";
            }

            // When a line is full or the text ends, it is cut after the last break character and
            // scanning restarts just after it; if the text ended and everything fits, the rest is
            // stored and the count returned. At width 156, 'HELLO WORLD AGAIN' fills 16 characters
            // at 'I', so 'HELLO WORLD ' is stored, scanning resumes at 'A' and the second line is
            // 'AGAIN'.
            if (curWidth >= (displayWidth) || i >= text.length() - 1) {
                if (prevBreakCount > 0) {
                    if (curWidth < displayWidth) {
                        wrappedLineArray[lineCount] = wrappedString.substring(0, wrappedString.length());
                        return lineCount + 1; //return No of Lines
                    }
                    wrappedLineArray[lineCount] = wrappedString.substring(0, prevBreakCount);
                    i = prevBreakNum;
                } else if (curWidth < displayWidth) {
                    wrappedLineArray[lineCount] = wrappedString.substring(0, wrappedString.length());
                    return lineCount + 1;
                } else {
                    // With no break character the last character is removed and read again for the
                    // next line.
                    if (wrappedString.length() > 0) {
                        wrappedLineArray[lineCount] = wrappedString.substring(0, wrappedString.length() - 1);
                    } else {
                        wrappedLineArray[lineCount] = "";
                    }
                    i--;
                }
                lineCount++;
                wrappedString = "";
                curCount = 0;
                prevBreakCount = 0;

            }
        }
        // An empty text skips the loop and returns 0.
        return lineCount;
    }

    /**
     * Draws the wrapped text lines of the current page, centered at x
     *
     * @param x
     * @param y
     * @param anchor not used, lines are always anchored TOP | HCENTER
     * @param line_height not used, the spacing comes from the text metrics
     * @param rgbColor "OxFFFFFF" represents white whie "0x000000" represents
     * black
     * @param height
     */
    private void drawTextLines(int x, int y, int anchor, int line_height, int rgbColor, int height) {
        // Line spacing is the metric height plus 4 px; with wrapText's 10 px metric and a 148 px
        // area that is 14 px and 10 lines per page.
        int lineStep = lineHeight + 4;
        linesInPage = height / lineStep;
        for (int i = firstLineIndex; i < (firstLineIndex + linesInPage); i++) {
            if (wrappedLineArray[i] != null) {
                g.setColor(rgbColor);
                g.drawString(wrappedLineArray[i], x, (y + ((i - firstLineIndex)) * lineStep), Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Draws the soft-key hints in the screen's bottom corners whatever the camera, by adding back
     * g's translation to the coordinates; a null image leaves that corner empty.
     */
    private static void drawButtons(Image select, Image back) {
        int canvasX = -g.getTranslateX();
        int canvasY = -g.getTranslateY();
        if (select != null) {
            g.drawImage(select, canvasX + 2, canvasY + DISPLAY_HEIGHT - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (back != null) {
            g.drawImage(back, canvasX + DISPLAY_WIDTH - 2, canvasY + DISPLAY_HEIGHT - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }


    /**
     * Starts loading the current stage: a backdrop array of one layer on LAST_STAGE or three
     * otherwise, a new MapLoaderTask filling it every 75 ms on a fresh timer, the level width and
     * the player's layout. Callers then set STATE_LOAD_LEVEL, which waits for the loader.
     */
    private void startLevel() {

        if (stage == LAST_STAGE) {
            backgroundLevel = new Backdrop[1];
        } else {
            backgroundLevel = new Backdrop[3];
        }
        mapLoader = new MapLoaderTask(backgroundLevel);
        // The last level's timer is cancelled, so its thread ends.
        if (levelTimer != null) {
            levelTimer.cancel();
        }
        levelTimer = new Timer();
        levelTimer.scheduleAtFixedRate(mapLoader, 0, 75);

        switch (stage) {
            case 1:
            case 2:
            case 3:
                levelWidth = 3792;
                break;
            case LAST_STAGE:
                levelWidth = 480;
                break;
        }
        player.loadLayout(stage);
    }

    /**
     * Paints the level backdrop for the current view. The boss stage paints its single layer; the
     * others paint each loaded layer whose box overlaps the view, skipping slots the loader has
     * not filled.
     */
    private void paintBackdrop() {
        int offSetX = -g.getTranslateX();
        int offSetY = -g.getTranslateY();
        g.setClip(offSetX, offSetY, DISPLAY_WIDTH, DISPLAY_HEIGHT);
        if (stage == LAST_STAGE) {
            backgroundLevel[0].paint(g, -g.getTranslateX(), -g.getTranslateY());
        } else {
            int offsetX2 = offSetX + DISPLAY_WIDTH;
            int offsetY2 = offSetY + DISPLAY_HEIGHT;
            for (int i = backgroundLevel.length - 1; i >= 0; i--) {
                if (backgroundLevel[i] != null) {
                    //real postion of the layer, sizes are in 16 pixel tiles
                    int leftX = backgroundLevel[i].getX();
                    int rightX = leftX + (backgroundLevel[i].getWidth() << 4);
                    int leftY = backgroundLevel[i].getY();
                    int rightY = leftY + (backgroundLevel[i].getHeight() << 4);
                    //if any part of the layer is visible!
                    if (((leftX < offsetX2) && (leftY < offsetY2)) && ((rightX > offSetX) && (rightY > offSetY))) {
                        backgroundLevel[i].paint(g, offSetX, offSetY);
                    }

                }
            }
        }
    }

    /**
     * Generates the next random int
     *
     * @param n
     * @return a value from 0 to n - 1
     */
    static int nextRandomInt(int n) {
        // Linear congruential step in 32-bit int arithmetic, so the product wraps; keeping only 24
        // bits makes the seed non-negative, and the result takes bits 8 to 23 (0 to 65535) modulo
        // n, which must be positive.
        seed = (seed * -554899859) + 11;
        seed = seed & 0x00FFFFFF;
        return (seed >>> 8) % n;
    }

    /**
     * Generates a random offset from -n to n - 1
     */
    private static int randomOffset(int n) {
        seed = (seed * -554899859 + 11) & 0x00FFFFFF;
        // Same step as nextRandomInt; the value modulo 2n shifted down by n lies in -n to n - 1,
        // so n = 50 gives -50 to 49.
        return (seed >>> 8) % (n << 1) - n;
    }

}
