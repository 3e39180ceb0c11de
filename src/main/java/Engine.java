import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas and everything the world and its objects call: the tick loop, input, fades,
 * menus, texts, fonts, sprites, fixed-point math, saving and sound. Members are static, as the
 * callers name them through the class.
 */
public class Engine extends Device implements Runnable {
	
	public static MIDlet parent;
	static Engine instance;
	
	/**
	 * 0 while a menu stands alone, 10 while a menu stands over the level, 100 while the level runs.
	 */
	public static int state;
	static final int STATE_MENU = 0, STATE_MENU_OVER_GAME = 10, STATE_GAME = 100;
	
	public static boolean handleEvent, hideNotify, skipNextPaint, reverseTooltips;
	public static int minClipY, hudBottomPadding, loadingPercentage = -1;
	public static boolean cheatOn = CHEAT;
	
	private boolean running, hidden;
	private final Image frame;
	private static boolean loading;
	private static int keysPressed, keysHeld;
	
	public Engine() {
		instance = this;
		frame = Image.createImage(WIDTH, HEIGHT);
		
		GameWorld.initArrays();
		loadTexts();
		initFonts();
		for (int i = 0; i < playerNames.length; ++i) playerNames[i] = getText(23, new String[] { "" + (i + 1) });
		initHighScores();
		loadRMS();
		soundFunction(SOUND_INIT);
		MenuManager_setMenu(MENU_MAIN, true);
	}
	
	public void run() {
		running = true;
		while (running) {
			long start = System.currentTimeMillis();
			step();
			long wait = MILLIS_PER_TICK - (System.currentTimeMillis() - start);
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	void stop() {
		running = false;
		soundFunction(SOUND_STOP);
	}
	
	/**
	 * One tick of the current screen, then its frame. Nothing runs while the canvas is hidden.
	 */
	void step() {
		if (handleEvent) {
			if (hideNotify) {
				if (!hidden) {
					hidden = true;
					soundFunction(SOUND_STOP);
					if (state == STATE_GAME) openIngameMenu();
				}
				return;
			}
			handleEvent = false;
			hidden = false;
			soundFunction(SOUND_RESUME);
		}
		
		tickFade();
		if (fadeState != FADE_OUT) {
			if (state == STATE_GAME) GameWorld.instance.tick();
			else tickMenu();
		}
		
		if (skipNextPaint) skipNextPaint = false;
		else drawFrame();
	}
	
	private void drawFrame() {
		Graphics g = frame.getGraphics();
		if (state != STATE_MENU && GameWorld.instance != null) GameWorld.instance.paint(g);
		if (state != STATE_GAME) drawMenu(g);
		drawFade(g);
		flush();
	}
	
	private void flush() {
		repaint();
		serviceRepaints();
	}
	
	public void paint(Graphics g) {
		g.drawImage(frame, 0, 0, GRAPHICS_TOP_LEFT);
	}
	
	public static void cls(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, minClipY, WIDTH, HEIGHT - minClipY);
	}
	
	/*
	 * Input
	 */
	
	protected void keyPressed(int keyCode) {
		setKey(getKeyMap(keyCode), true);
	}
	
	protected void keyReleased(int keyCode) {
		setKey(getKeyMap(keyCode), false);
	}
	
	private static synchronized void setKey(int k, boolean down) {
		if (down) {
			keysPressed |= k;
			keysHeld |= k;
		} else keysHeld &= ~k;
	}
	
	/**
	 * Whether one of the keys k was pressed since the last read; the read clears them.
	 */
	public static synchronized boolean key(int k) {
		boolean pressed = (keysPressed & k) != 0;
		keysPressed &= ~k;
		return pressed;
	}
	
	public static boolean isPressed(int k) {
		return (keysHeld & k) != 0;
	}
	
	public static boolean keyFire() {
		return key(K_FIRE | K_5);
	}
	
	public static synchronized void releaseKey(int k) {
		keysPressed &= ~k;
		keysHeld &= ~k;
	}
	
	public static void releaseAllKeys() {
		releaseKey(-1);
	}
	
	/*
	 * Loading screen, drawn at once as the loading thread reports progress
	 */
	
	public static void startLoading() {
		loading = true;
		loadingPercentage = 0;
	}
	
	public static void setLoadingPercentage(int percentage) {
		loadingPercentage = percentage;
		if (loading && instance != null) {
			Graphics g = instance.frame.getGraphics();
			cls(g, COLOR_BLACK);
			g.setColor(COLOR_MENU_BG_2);
			g.drawRect(15, 85, 101, 5);
			g.fillRect(16, 86, percentage, 4);
			instance.flush();
		}
	}
	
	public static void stopLoading() {
		loading = false;
	}
	
	/*
	 * Game flow
	 */
	
	public static int nPlayers = 1, currentPlayer;
	public static boolean multiplayerPlayMode;
	public static int[] startCharacters = new int[4];
	public static String[] playerNames = new String[4];
	/**
	 * The saved game: continues, lives, character, difficulty, level index, score, bananas; or null.
	 */
	public static int[] save;
	public static int[] levelUnlocked = new int[N_DIFFICULTIES];
	public static boolean[] seenFeatures = new boolean[5];
	private static int[] timeAttackStandings;
	
	/**
	 * The demo check: the demo plays two levels of each difficulty and keeps no progress.
	 */
	private static final boolean DEMO = true;
	
	public static boolean Demo_isEnabled() {
		return DEMO;
	}
	
	private static void startGame(int playMode, int difficulty, int levelIndex) {
		multiplayerPlayMode = nPlayers > 1;
		currentPlayer = 0;
		startLoading();
		GameWorld.alsoCreatingGameWorld = true;
		GameWorld.instance = new GameWorld(playMode, startCharacters, difficulty, levelIndex);
		GameWorld.alsoCreatingGameWorld = false;
	}
	
	/**
	 * Releases the world and its sound. False when the menu is not to be shown now, because the
	 * standings of a several-player time attack come first.
	 */
	public static boolean goingFromGameToMenu() {
		soundFunction(SOUND_STOP, 0);
		lastTrack = -1;
		boolean standings = multiplayerPlayMode && GameWorld.playMode == PLAY_MODE_TIMEATTACK;
		if (standings) timeAttackStandings = GameWorld.instance.timeAttackBestScores;
		GameWorld.instance = null;
		state = STATE_MENU;
		if (standings) MenuManager_setMenu(MENU_STANDINGS, 0);
		return !standings;
	}
	
	private static void openIngameMenu() {
		MenuManager_setMenu(GameWorld.playMode == PLAY_MODE_PRACTICE || GameWorld.playMode == PLAY_MODE_TIMEATTACK ? MENU_INGAME_PRACTICE : MENU_INGAME, 0);
	}
	
	public static int fadeState;
	private static int fadeCode;
	private static int fadeStep;
	private static final int FADE_STEPS = 6;
	
	public static void fadeOut(boolean quick, int code) {
		fadeState = FADE_OUT;
		fadeCode = code;
		fadeStep = quick ? FADE_STEPS : 0;
	}
	
	/**
	 * Nothing follows a fade in: its code is -1.
	 */
	public static void fadeIn(boolean quick, int code) {
		fadeState = FADE_IN;
		fadeStep = quick ? 0 : FADE_STEPS;
	}
	
	public static boolean fading() {
		return fadeState != FADE_NONE;
	}
	
	/**
	 * Once the screen is dark the fade's code runs, then the screen fades back in.
	 */
	private static void tickFade() {
		if (fadeState == FADE_OUT) {
			if (++fadeStep >= FADE_STEPS) {
				fadeState = FADED;
				if (fadeCode >= FADE_EVENT_GAMEWORLD_NEXT_LEVEL) GameWorld.instance.handleFadeEvent(0, fadeCode);
				else if (fadeCode == FADE_EVENT_ENGINE_CONTINUE) MenuManager_setMenu(MENU_CONTINUE, 0);
				else if (fadeCode == FADE_EVENT_ENGINE_SET_MAINMENU && goingFromGameToMenu()) MenuManager_setMenu(MENU_MAIN, true);
				if (fadeState == FADED) fadeIn(false, -1);
			}
		} else if (fadeState == FADE_IN) {
			if (--fadeStep <= 0) fadeState = FADE_NONE;
		}
	}
	
	private static void drawFade(Graphics g) {
		if (fadeState != FADE_NONE) {
			g.setColor(COLOR_BLACK);
			for (int y = 0; y < HEIGHT; y += 8) g.fillRect(0, y, WIDTH, 8 * fadeStep / FADE_STEPS);
		}
	}
	
	/*
	 * Menus, forms and high-score pages
	 */
	
	static final int MENU_MAIN = 0, MENU_PLAYERS = 1, MENU_MODE = 2, MENU_CHARACTER = 3, MENU_INGAME = 4, MENU_INGAME_PRACTICE = 5;
	static final int MENU_DIFFICULTY = 6, MENU_STAGE = 7, MENU_CONTINUE = 8, MENU_FORM = 9, MENU_HIGHSCORES = 11, MENU_STANDINGS = 12;
	
	public static boolean MenuManager_dontUnloadResources;
	public static boolean[] MenuManager_menuAction = new boolean[15];
	public static int currentForm;
	static int menu, menuItem;
	private static String menuTitle;
	private static String[] menuRows;
	/**
	 * What each row does when chosen; null for a page of plain rows.
	 */
	private static int[] menuActions;
	private static int newPlayMode, newDifficulty, highscoreTable, highscoreHighlight, highscorePage;
	private static String[] formLines;
	private static final int HIGHSCORE_ROWS = 5;
	
	public static void MenuManager_setMenu(int id, boolean unload) {
		if (unload && !MenuManager_dontUnloadResources) GameWorld.instance = null;
		MenuManager_setMenu(id, 0);
	}
	
	public static void MenuManager_setMenu(int id, int item) {
		menu = id;
		menuItem = item;
		state = (id == MENU_INGAME || id == MENU_INGAME_PRACTICE || id == MENU_CONTINUE || id == MENU_FORM) ? STATE_MENU_OVER_GAME : STATE_MENU;
		releaseAllKeys();
		buildMenu();
	}
	
	/**
	 * Shows text in the given engine state; choosing or going back closes it through
	 * MenuManager_menuAction.
	 */
	public static void MenuManager_setForm(String title, String text, int formState, int item, int back) {
		formLines = getStrings(text, WIDTH - (TEXT_EDGE_PADDING << 1), FONT_MIDP_MEDIUM);
		MenuManager_setMenu(MENU_FORM, true);
		menuTitle = title;
		state = formState;
	}
	
	public static void MenuManager_toGame() {
		releaseAllKeys();
		state = STATE_GAME;
	}
	
	public static void setHighscorePage(int table, int highlight, int page) {
		highscoreTable = table;
		highscoreHighlight = highlight;
		highscorePage = page;
		MenuManager_setMenu(MENU_HIGHSCORES, 0);
	}
	
	private static void setRows(int title, int[] labels, int[] actions) {
		menuTitle = title < 0 ? null : getText(title);
		menuRows = new String[labels.length];
		for (int i = 0; i < labels.length; ++i) menuRows[i] = getText(labels[i]);
		menuActions = actions;
	}
	
	private static void buildMenu() {
		menuActions = null;
		switch (menu) {
			case MENU_MAIN:
				// Continue is there only while a game is saved.
				int[] main = save != null ? new int[] { 1, 2, 3, 4, 6 } : new int[] { 1, 3, 4, 6 };
				setRows(-1, main, main);
				if (!soundOn) menuRows[menuRows.length - 2] = getText(5);
				break;
			case MENU_PLAYERS:
				setRows(32, new int[4], new int[] { 1, 2, 3, 4 });
				for (int i = 0; i < 4; ++i) menuRows[i] = getText(7, new String[] { "" + (i + 1) });
				break;
			case MENU_MODE:
				if (nPlayers > 1) setRows(33, new int[] { 11, 9, 10 }, new int[] { PLAY_MODE_CHALLENGE, PLAY_MODE_PRACTICE, PLAY_MODE_TIMEATTACK });
				else setRows(33, new int[] { 8, 9, 10 }, new int[] { PLAY_MODE_NORMAL, PLAY_MODE_PRACTICE, PLAY_MODE_TIMEATTACK });
				break;
			case MENU_CHARACTER:
				setRows(-1, new int[] { 12, 13, 14, 15 }, new int[] { 0, 1, 2, 3 });
				menuTitle = getText(34, new String[] { playerNames[currentPlayer] });
				break;
			case MENU_DIFFICULTY:
				setRows(35, new int[] { 24, 25, 26 }, new int[] { 0, 1, 2 });
				break;
			case MENU_STAGE:
				// Stages up to the last one unlocked.
				int n = Math.min(levelUnlocked[newDifficulty] + 1, GameWorld.LEVELS_MENU[newDifficulty].length);
				setRows(36, new int[n], new int[n]);
				for (int i = 0; i < n; ++i) {
					menuRows[i] = getLevelName(newDifficulty, i);
					menuActions[i] = i;
				}
				break;
			case MENU_INGAME:
			case MENU_INGAME_PRACTICE:
				// A restart of a normal or challenge game costs a life, so it needs one to spare.
				int[] ingame = menu == MENU_INGAME && GameWorld.instance.nLives[currentPlayer] <= 0 ? new int[] { 16, 18 } : new int[] { 16, 17, 18 };
				setRows(-1, ingame, ingame);
				break;
			case MENU_CONTINUE:
				setRows(-1, new int[] { 19, 20 }, new int[] { 19, 20 });
				menuTitle = getText(21, new String[] { "" + GameWorld.instance.nContinues[currentPlayer] });
				break;
			case MENU_FORM:
				menuRows = formLines;
				break;
			case MENU_HIGHSCORES:
				// The title names the difficulty and the kind of table: total score, level scores or level times.
				menuTitle = getText(24 + highscoreTable / 3) + " " + getText(28 + highscoreTable % 3);
				int[] scores = highScores[highscoreTable];
				menuRows = new String[Math.max(0, Math.min(HIGHSCORE_ROWS, scores.length - highscorePage * HIGHSCORE_ROWS))];
				for (int i = 0; i < menuRows.length; ++i) {
					int row = highscorePage * HIGHSCORE_ROWS + i;
					String score = highscoreTable % 3 == 2 ? toTimeString(scores[row], true) : "" + scores[row];
					menuRows[i] = (row + 1) + ". " + highScoreNames[highscoreTable][row] + " " + score;
				}
				break;
			case MENU_STANDINGS:
				menuTitle = getText(22);
				menuRows = new String[timeAttackStandings.length];
				for (int i = 0; i < menuRows.length; ++i) menuRows[i] = playerNames[i] + " " + toTimeString(timeAttackStandings[i], true);
				break;
		}
	}
	
	private static void tickMenu() {
		int n = menuRows.length;
		if (menuActions != null && n > 0) {
			if (key(K_UP)) menuItem = (menuItem + n - 1) % n;
			if (key(K_DOWN)) menuItem = (menuItem + 1) % n;
		}
		if (menu == MENU_HIGHSCORES) {
			// 4 and 6 turn to the other tables, 2 and 8 to the other pages of a long one.
			int turn = key(K_LEFT) ? -1 : (key(K_RIGHT) ? 1 : 0);
			int pageTurn = key(K_UP) ? -1 : (key(K_DOWN) ? 1 : 0);
			int pages = (highScores[highscoreTable].length + HIGHSCORE_ROWS - 1) / HIGHSCORE_ROWS;
			if (turn != 0) setHighscorePage(mod(highscoreTable + turn, highScores.length), -1, 0);
			else if (pageTurn != 0) setHighscorePage(highscoreTable, highscoreHighlight, mod(highscorePage + pageTurn, pages));
		}
		if (keyFire() || key(K_SOFT_SELECT)) menuChoose();
		else if (key(K_SOFT_BACK)) menuBack();
	}
	
	private static void menuChoose() {
		int action = menuActions == null ? -1 : menuActions[menuItem];
		switch (menu) {
			case MENU_MAIN:
				if (action == 1) MenuManager_setMenu(MENU_PLAYERS, 0);
				else if (action == 2) {
					// the saved game goes on
					nPlayers = 1;
					startCharacters[0] = save[2];
					startGame(PLAY_MODE_NORMAL, save[3], save[4]);
				} else if (action == 3) setHighscorePage(difficultyToHighscoreIndex(DIFFICULTY_EASY), -1, 0);
				else if (action == 4) {
					soundOn = !soundOn;
					saveRMS(0);
					MenuManager_setMenu(MENU_MAIN, menuItem);
				} else {
					instance.stop();
					parent.notifyDestroyed();
				}
				break;
			case MENU_PLAYERS:
				nPlayers = action;
				MenuManager_setMenu(MENU_MODE, 0);
				break;
			case MENU_MODE:
				newPlayMode = action;
				currentPlayer = 0;
				MenuManager_setMenu(MENU_CHARACTER, 0);
				break;
			case MENU_CHARACTER:
				// one character for each player in turn
				startCharacters[currentPlayer] = action;
				if (++currentPlayer < nPlayers) MenuManager_setMenu(MENU_CHARACTER, 0);
				else MenuManager_setMenu(MENU_DIFFICULTY, 0);
				break;
			case MENU_DIFFICULTY:
				newDifficulty = action;
				if (newPlayMode == PLAY_MODE_PRACTICE || newPlayMode == PLAY_MODE_TIMEATTACK) MenuManager_setMenu(MENU_STAGE, 0);
				else startGame(newPlayMode, newDifficulty, 0);
				break;
			case MENU_STAGE:
				startGame(newPlayMode, newDifficulty, getIndexInArray(GameWorld.LEVELS_MENU[newDifficulty][action], GameWorld.LEVELS_INGAME[newDifficulty]));
				break;
			case MENU_INGAME:
			case MENU_INGAME_PRACTICE:
				if (action == 16) MenuManager_toGame();
				else if (action == 17) fadeOut(false, menu == MENU_INGAME ? FADE_EVENT_GAMEWORLD_RESTART_LEVEL_AND_LOSE_LIFE : FADE_EVENT_GAMEWORLD_RESTART_LEVEL);
				else fadeOut(false, FADE_EVENT_ENGINE_SET_MAINMENU);
				break;
			case MENU_CONTINUE:
				GameWorld world = GameWorld.instance;
				if (action == 19) {
					// A continue costs one of them and plays the level again with full lives.
					--world.nContinues[currentPlayer];
					world.nLives[currentPlayer] = START_LIVES;
					fadeOut(false, FADE_EVENT_GAMEWORLD_RESTART_LEVEL);
				} else {
					MenuManager_toGame();
					world.setGameOver(false);
				}
				break;
			case MENU_FORM:
				if (MenuManager_menuAction[14]) {
					MenuManager_menuAction[14] = false;
					GameWorld.instance.setNextFeature();
				}
				break;
			default:
				MenuManager_setMenu(MENU_MAIN, true);
				break;
		}
	}
	
	private static void menuBack() {
		switch (menu) {
			case MENU_MAIN:
				break;
			case MENU_INGAME:
			case MENU_INGAME_PRACTICE:
				MenuManager_toGame();
				break;
			case MENU_CONTINUE:
				menuItem = 1;
				menuChoose();
				break;
			case MENU_FORM:
				menuChoose();
				break;
			default:
				MenuManager_setMenu(MENU_MAIN, true);
				break;
		}
	}
	
	private static void drawMenu(Graphics g) {
		int top = 0;
		if (state == STATE_MENU) {
			for (int y = 0; y < HEIGHT; y += 16) {
				g.setColor((y & 16) == 0 ? COLOR_MENU_BG_1 : COLOR_MENU_BG_2);
				g.fillRect(0, y, WIDTH, 16);
			}
		} else {
			// a panel over the level
			top = 24;
			g.setColor(COLOR_MENU_BG_2);
			g.fillRect(4, top - 2, WIDTH - 8, HEIGHT - (top << 1) + 4);
			g.setColor(COLOR_MENU_BG_1);
			g.fillRect(6, top, WIDTH - 12, HEIGHT - (top << 1));
		}
		int y = top + 6;
		if (menuTitle != null) {
			String[] title = getStrings(menuTitle, WIDTH - 12, FONT_LARGE);
			for (int i = 0; i < title.length; ++i) {
				FontManager_drawString(FONT_LARGE, g, title[i], WIDTH >> 1, y, GRAPHICS_TOP_HCENTER);
				y += FontManager_lineHeight[FONT_LARGE];
			}
			y += MENU_LINE_SPACING;
		}
		int rowHeight = FontManager_lineHeight[FONT_MIDP_MEDIUM] + MENU_LINE_SPACING;
		for (int i = 0; i < menuRows.length; ++i) {
			if ((menuActions != null && i == menuItem) || (menu == MENU_HIGHSCORES && highscorePage * HIGHSCORE_ROWS + i == highscoreHighlight)) {
				g.setColor(COLOR_MENU_SELECTION_BG);
				g.fillRect(8, y - 1, WIDTH - 16, rowHeight);
			}
			FontManager_drawString(FONT_MIDP_MEDIUM, g, menuRows[i], WIDTH >> 1, y, GRAPHICS_TOP_HCENTER);
			y += rowHeight;
		}
		drawTooltips(g, menu == MENU_MAIN ? 2 : 2 | 8);
	}
	
	/**
	 * The world's soft key labels; none while a menu or form stands over the level, which shows
	 * its own.
	 */
	public static void paintTooltips(Graphics g, int bits) {
		if (state != STATE_MENU_OVER_GAME) drawTooltips(g, bits);
	}
	
	/**
	 * Soft key labels: 2 continue or skip, 4 menu, 8 back, 32 pause, 64 resume. The select labels
	 * stand over the select soft key and the others over the back soft key.
	 */
	private static void drawTooltips(Graphics g, int bits) {
		String select = null, back = null;
		if ((bits & 2) != 0) select = getFire();
		if ((bits & 4) != 0) select = getText(87);
		if ((bits & 8) != 0) back = getText(86);
		if ((bits & 32) != 0) back = getRightSoftkey();
		if ((bits & 64) != 0) back = getText(16);
		if (select != null) FontManager_drawString(FONT_MIDP_SMALL, g, select, reverseTooltips ? WIDTH - 2 : 2, HEIGHT - 1, reverseTooltips ? GRAPHICS_BOTTOM_RIGHT : GRAPHICS_BOTTOM_LEFT);
		if (back != null) FontManager_drawString(FONT_MIDP_SMALL, g, back, reverseTooltips ? 2 : WIDTH - 2, HEIGHT - 1, reverseTooltips ? GRAPHICS_BOTTOM_LEFT : GRAPHICS_BOTTOM_RIGHT);
	}
	
	/*
	 * Saving and high scores
	 */
	
	private static final String RMS_NAME = "save";
	/**
	 * Three tables a difficulty: total scores, the best score of each menu level, the best time
	 * of each menu level.
	 */
	static int[][] highScores = new int[N_DIFFICULTIES * 3][];
	static String[][] highScoreNames = new String[N_DIFFICULTIES * 3][];
	private static final int N_HIGHSCORES = 5;
	
	private static void initHighScores() {
		for (int i = 0; i < highScores.length; ++i) {
			highScores[i] = new int[i % 3 == 0 ? N_HIGHSCORES : GameWorld.LEVELS_MENU[i / 3].length];
			highScoreNames[i] = new String[highScores[i].length];
			for (int j = 0; j < highScores[i].length; ++j) highScoreNames[i][j] = "";
		}
	}
	
	public static int difficultyToHighscoreIndex(int difficulty) {
		return difficulty * 3;
	}
	
	public static boolean isHighScore(int table, int score) {
		return getHighScorePosition(table, score) < highScores[table].length;
	}
	
	public static int getHighScorePosition(int table, int score) {
		int i = 0;
		while (i < highScores[table].length && score <= highScores[table][i]) ++i;
		return i;
	}
	
	public static void insertHighScore(int table, int score, String name) {
		int position = getHighScorePosition(table, score);
		for (int i = highScores[table].length - 1; i > position; --i) {
			highScores[table][i] = highScores[table][i - 1];
			highScoreNames[table][i] = highScoreNames[table][i - 1];
		}
		if (position < highScores[table].length) replaceHighScore(table, position, name, score);
	}
	
	/**
	 * Time tables keep the lowest time; an empty entry (0) is beaten by any.
	 */
	public static boolean isHigherThan(int table, int index, int score) {
		int old = highScores[table][index];
		return table % 3 == 2 ? old == 0 || score < old : score > old;
	}
	
	public static void replaceHighScore(int table, int index, String name, int score) {
		highScores[table][index] = score;
		highScoreNames[table][index] = name;
	}
	
	/**
	 * Writes the one record: sound, seen features, unlocked levels, the saved game and the tables.
	 */
	public static void saveRMS(int record) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(soundOn);
			for (int i = 0; i < seenFeatures.length; ++i) out.writeBoolean(seenFeatures[i]);
			for (int i = 0; i < levelUnlocked.length; ++i) out.writeByte(levelUnlocked[i]);
			out.writeBoolean(save != null);
			for (int i = 0; save != null && i < save.length; ++i) out.writeInt(save[i]);
			for (int i = 0; i < highScores.length; ++i) {
				out.writeByte(highScores[i].length);
				for (int j = 0; j < highScores[i].length; ++j) {
					out.writeUTF(highScoreNames[i][j]);
					out.writeInt(highScores[i][j]);
				}
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(RMS_NAME, true);
			if (rs.getNumRecords() <= record) rs.addRecord(data, 0, data.length);
			else rs.setRecord(record + 1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}
	
	private static void loadRMS() {
		try {
			RecordStore rs = RecordStore.openRecordStore(RMS_NAME, true);
			if (rs.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				soundOn = in.readBoolean();
				for (int i = 0; i < seenFeatures.length; ++i) seenFeatures[i] = in.readBoolean();
				for (int i = 0; i < levelUnlocked.length; ++i) levelUnlocked[i] = in.readByte();
				if (in.readBoolean()) {
					save = new int[7];
					for (int i = 0; i < save.length; ++i) save[i] = in.readInt();
				}
				for (int i = 0; i < highScores.length; ++i) {
					highScores[i] = new int[in.readByte()];
					highScoreNames[i] = new String[highScores[i].length];
					for (int j = 0; j < highScores[i].length; ++j) {
						highScoreNames[i][j] = in.readUTF();
						highScores[i][j] = in.readInt();
					}
				}
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}
	
	/*
	 * Sound
	 */
	
	/**
	 * Sound tracks are resources TRACKS + track.
	 */
	private static final int TRACKS = 65640;
	static boolean soundOn = true;
	private static Player player;
	private static int lastTrack = -1;
	// A level track plays, or was cut off by a hide and plays again on the return.
	private static boolean loopingTrack;
	
	public static void DeviceSound_init() {
		player = null;
		lastTrack = -1;
	}
	
	/**
	 * Level tracks (1-4) and the hurry-up track 7 loop; the others play once. Without sound,
	 * nothing plays and the game goes on.
	 */
	public static void DeviceSound_play(int track) {
		DeviceSound_stop();
		lastTrack = track;
		loopingTrack = track < 5 || track == 7;
		if (!soundOn) return;
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(ResourceManager_getResource(TRACKS + track)), "audio/x-wav");
			player.setLoopCount(loopingTrack ? -1 : 1);
			player.start();
		} catch (Throwable e) {
			player = null;
		}
	}
	
	public static void DeviceSound_stop() {
		try {
			if (player != null) player.close();
		} catch (Throwable e) {
		}
		player = null;
		// A stop while hidden is the hide's own; any other ends the track for good.
		if (!instance.hidden) loopingTrack = false;
	}
	
	/**
	 * Starts the level track that the hide cut off again; false when there is none or sound is
	 * off or fails.
	 */
	public static boolean DeviceSound_resume() {
		if (!loopingTrack || !soundOn) return false;
		DeviceSound_play(lastTrack);
		return player != null;
	}
	
	/*
	 * Resources
	 */
	
	public static byte[] ResourceManager_getResource(int id) {
		try {
			InputStream in = Engine.class.getResourceAsStream("/res/" + id);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns png with its PLTE chunk replaced by plte, a whole PLTE chunk.
	 */
	public static byte[] insertPLTE(byte[] png, byte[] plte) {
		int offset = 8;
		while (offset < png.length) {
			int length = ((png[offset] & 0xff) << 24) | ((png[offset + 1] & 0xff) << 16) | ((png[offset + 2] & 0xff) << 8) | (png[offset + 3] & 0xff);
			if (png[offset + 4] == 'P' && png[offset + 5] == 'L' && png[offset + 6] == 'T' && png[offset + 7] == 'E') {
				int end = offset + 12 + length;
				byte[] result = new byte[png.length - (end - offset) + plte.length];
				System.arraycopy(png, 0, result, 0, offset);
				System.arraycopy(plte, 0, result, offset, plte.length);
				System.arraycopy(png, end, result, offset + plte.length, png.length - end);
				return result;
			}
			offset += 12 + length;
		}
		return png;
	}
	
	/**
	 * The player's (0, 1) and its ball's (2, 3) drawing offsets.
	 */
	public static final int[] DeviceConstants_MONKEY_OFFSETS = { 0, 3, 0, 0 };
	
	/*
	 * Sprites. A sprite resource holds its cell size, its sequences (playback mode and frames of
	 * cell and time) and the image. An animation handle packs sequence, frame, elapsed time,
	 * direction and the wrapped flag, so it needs no sprite.
	 */
	
	private static Image[] spriteImages;
	private static int[] spriteWidths, spriteHeights;
	private static byte[][][] spriteSequences;
	private static final int HANDLE_DIRECTION = 1 << 28, HANDLE_WRAPPED = 1 << 29;
	
	public static void AnimatedBitmap_initialize(int nSprites) {
		spriteImages = new Image[nSprites];
		spriteWidths = new int[nSprites];
		spriteHeights = new int[nSprites];
		spriteSequences = new byte[nSprites][][];
	}
	
	public static boolean AnimatedBitmap_loadSprite(int sprite, int resource) {
		if (resource < 0) return false;
		try {
			byte[] data = ResourceManager_getResource(resource);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			spriteWidths[sprite] = in.readShort();
			spriteHeights[sprite] = in.readShort();
			byte[][] sequences = new byte[in.readByte()][];
			int offset = 5;
			for (int i = 0; i < sequences.length; ++i) {
				sequences[i] = new byte[2 + 2 * data[offset + 1]];
				in.readFully(sequences[i]);
				offset += sequences[i].length;
			}
			spriteSequences[sprite] = sequences;
			spriteImages[sprite] = Image.createImage(data, offset, data.length - offset);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean AnimatedBitmap_exists(int sprite) {
		return spriteImages[sprite] != null;
	}
	
	public static void AnimatedBitmap_eraseSprite(int sprite) {
		spriteImages[sprite] = null;
	}
	
	public static int AnimatedBitmap_getWidth(int sprite) {
		return spriteWidths[sprite];
	}
	
	public static int AnimatedBitmap_getHeight(int sprite) {
		return spriteHeights[sprite];
	}
	
	public static int AnimatedBitmap_getNumCells(int sprite) {
		return (spriteImages[sprite].getWidth() / spriteWidths[sprite]) * (spriteImages[sprite].getHeight() / spriteHeights[sprite]);
	}
	
	public static int AnimatedBitmap_startAnimation(int sequence) {
		return sequence;
	}
	
	/**
	 * Adds elapsed time and moves on a frame, backwards in direction 1, for each frame time
	 * passed. Playback mode 2 stops on its last frame and sets the wrapped flag.
	 */
	public static int AnimatedBitmap_tickAnimation(int sprite, int handle, int elapsed) {
		byte[] sequence = spriteSequences[sprite][handle & 0xff];
		int nFrames = sequence[1], frame = (handle >> 8) & 0xff, time = ((handle >> 16) & 0xfff) + elapsed;
		boolean backwards = (handle & HANDLE_DIRECTION) != 0;
		int flags = handle & (HANDLE_DIRECTION | HANDLE_WRAPPED);
		while (time >= sequence[3 + (frame << 1)] && !(sequence[0] == 2 && (flags & HANDLE_WRAPPED) != 0)) {
			time -= sequence[3 + (frame << 1)];
			frame += backwards ? -1 : 1;
			if (frame < 0 || frame >= nFrames) {
				flags |= HANDLE_WRAPPED;
				if (sequence[0] == 2) frame = backwards ? 0 : nFrames - 1;
				else frame = backwards ? nFrames - 1 : 0;
			}
		}
		return (handle & 0xff) | (frame << 8) | (Math.min(time, 0xfff) << 16) | flags;
	}
	
	public static int AnimatedBitmap_setAnimationFrame(int sprite, int handle, int frame) {
		return (handle & (0xff | HANDLE_DIRECTION | HANDLE_WRAPPED)) | (frame << 8);
	}
	
	public static int AnimatedBitmap_getAnimationFrame(int handle) {
		return (handle >> 8) & 0xff;
	}
	
	public static int AnimatedBitmap_getAnimationDirection(int handle) {
		return (handle & HANDLE_DIRECTION) != 0 ? 1 : 0;
	}
	
	public static int AnimatedBitmap_setAnimationDirection(int handle, int direction) {
		return direction == 1 ? handle | HANDLE_DIRECTION : handle & ~HANDLE_DIRECTION;
	}
	
	public static boolean AnimatedBitmap_hasAnimationWrapped(int handle) {
		return (handle & HANDLE_WRAPPED) != 0;
	}
	
	public static int AnimatedBitmap_getAnimationPlaybackMode(int sprite, int sequence) {
		return spriteSequences[sprite][sequence][0];
	}
	
	public static void AnimatedBitmap_drawImage(Graphics g, int sprite, int handle, int x, int y) {
		AnimatedBitmap_drawImage(g, sprite, handle, x, y, GRAPHICS_TOP_LEFT);
	}
	
	public static void AnimatedBitmap_drawImage(Graphics g, int sprite, int handle, int x, int y, int anchor) {
		Image image = spriteImages[sprite];
		int width = spriteWidths[sprite], height = spriteHeights[sprite];
		int cell = spriteSequences[sprite][handle & 0xff][2 + (((handle >> 8) & 0xff) << 1)];
		int columns = image.getWidth() / width;
		g.drawRegion(image, (cell % columns) * width, (cell / columns) * height, width, height, 0, x, y, anchor);
	}
	
	/*
	 * Texts and fonts
	 */
	
	/**
	 * The texts: one line per id, "id=text"; %0, %1 ... are the parameters' slots.
	 */
	private static final int TEXTS = 65640;
	private static Hashtable texts = new Hashtable();
	public static int[] FontManager_lineHeight = new int[FONT_COUNT];
	private static Image[] bitmapFontImages = new Image[2];
	private static int[] bitmapFontChars = new int[4];
	
	private static void loadTexts() {
		try {
			String all = new String(ResourceManager_getResource(TEXTS), "UTF-8");
			int start = 0;
			while (start < all.length()) {
				int end = all.indexOf('\n', start);
				if (end < 0) end = all.length();
				int separator = all.indexOf('=', start);
				if (separator > start && separator < end) texts.put(new Integer(Integer.parseInt(all.substring(start, separator))), all.substring(separator + 1, end));
				start = end + 1;
			}
		} catch (Exception e) {
		}
	}
	
	public static String getText(int id) {
		return (String) texts.get(new Integer(id));
	}
	
	public static String getText(int id, String[] params) {
		String text = getText(id);
		for (int i = 0; i < params.length; ++i) {
			String slot = "%" + i;
			int at = text.indexOf(slot);
			if (at >= 0) text = text.substring(0, at) + params[i] + text.substring(at + slot.length());
		}
		return text;
	}
	
	public static String getLevelName(int difficulty, int menuIndex) {
		return getText(120, new String[] { "" + (difficulty + 1), "" + (menuIndex + 1) });
	}
	
	/**
	 * Word wrap: lines no wider than width in the font, but for a single word wider than that.
	 */
	public static String[] getStrings(String text, int width, int font) {
		Vector lines = new Vector();
		String line = "";
		int start = 0;
		while (start <= text.length()) {
			int end = text.indexOf(' ', start);
			if (end < 0) end = text.length();
			String word = text.substring(start, end);
			String longer = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && FontManager_stringWidth(font, longer) > width) {
				lines.addElement(line);
				line = word;
			} else line = longer;
			start = end + 1;
		}
		lines.addElement(line);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
	
	private static boolean isBitmapFont(int font) {
		return USE_BITMAP_FONTS && FONT_TYPE[font] == 0;
	}
	
	/**
	 * Bitmap fonts: BMP_FONT_FACES gives each face its glyph strip and its charset (first char,
	 * count); the first BMP_FONT_COMPOSITIONS value of a face is the space between glyphs. MIDP
	 * fonts: MIDP_FONT_COMPOSITIONS gives each slot its face and colour, MIDP_FONT_PROPS each
	 * face its line height (first) and shadow offset (third).
	 */
	private static void initFonts() {
		for (int font = 0; font < FONT_COUNT; ++font) {
			if (isBitmapFont(font)) {
				byte[] strip = ResourceManager_getResource(BMP_FONT_FACES[font << 1]);
				bitmapFontImages[font] = Image.createImage(strip, 0, strip.length);
				byte[] chars = ResourceManager_getResource(BMP_FONT_FACES[(font << 1) + 1]);
				bitmapFontChars[font << 1] = chars[0] & 0xff;
				bitmapFontChars[(font << 1) + 1] = chars[1] & 0xff;
				FontManager_lineHeight[font] = bitmapFontImages[font].getHeight();
			} else FontManager_lineHeight[font] = MIDP_FONT_PROPS[MIDP_FONT_COMPOSITIONS[font << 1] << 2];
		}
		hudBottomPadding = FontManager_lineHeight[FONT_MIDP_SMALL] + 2;
	}
	
	public static int FontManager_stringWidth(int font, String s) {
		if (isBitmapFont(font)) return s.length() * (bitmapFontImages[font].getWidth() / bitmapFontChars[(font << 1) + 1] + BMP_FONT_COMPOSITIONS[font << 1]);
		return MIDP_FONT_FACES[MIDP_FONT_COMPOSITIONS[font << 1]].stringWidth(s);
	}
	
	public static void FontManager_drawString(int font, Graphics g, String s, int x, int y, int anchor) {
		FontManager_drawString(font, g, s, x, y, anchor, true);
	}
	
	/**
	 * MIDP text takes no VCENTER anchor, so that is turned into TOP half a line higher.
	 */
	public static void FontManager_drawString(int font, Graphics g, String s, int x, int y, int anchor, boolean shadow) {
		if ((anchor & Graphics.VCENTER) != 0) {
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
			y -= FontManager_lineHeight[font] >> 1;
		}
		if ((anchor & Graphics.RIGHT) != 0) x -= FontManager_stringWidth(font, s);
		else if ((anchor & Graphics.HCENTER) != 0) x -= FontManager_stringWidth(font, s) >> 1;
		if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) y -= FontManager_lineHeight[font];
		
		if (isBitmapFont(font)) {
			Image image = bitmapFontImages[font];
			int first = bitmapFontChars[font << 1], count = bitmapFontChars[(font << 1) + 1], width = image.getWidth() / count;
			for (int i = 0; i < s.length(); ++i) {
				int glyph = s.charAt(i) - first;
				if (glyph >= 0 && glyph < count) g.drawRegion(image, glyph * width, 0, width, image.getHeight(), 0, x, y, GRAPHICS_TOP_LEFT);
				x += width + BMP_FONT_COMPOSITIONS[font << 1];
			}
		} else {
			int face = MIDP_FONT_COMPOSITIONS[font << 1];
			g.setFont(MIDP_FONT_FACES[face]);
			if (shadow && MIDP_FONT_SHADOW_COLOR[font] != 0xFFFFFFFF) {
				int offset = MIDP_FONT_PROPS[(face << 2) + 2];
				g.setColor(MIDP_FONT_SHADOW_COLOR[font]);
				g.drawString(s, x + offset, y + offset, GRAPHICS_TOP_LEFT);
			}
			g.setColor(MIDP_FONT_COMPOSITIONS[(font << 1) + 1]);
			g.drawString(s, x, y, GRAPHICS_TOP_LEFT);
		}
	}
	
	/*
	 * Numbers: fixed point with 8 fraction bits; angles in whole degrees
	 */
	
	private static final int[] SIN = new int[91];
	static {
		for (int i = 0; i <= 90; ++i) SIN[i] = (int) (Math.sin(Math.toRadians(i)) * ONE + 0.5);
	}
	private static final Random random = new Random();
	
	public static int i2p(int i) {
		return i << PRECISION;
	}
	
	public static int p2i(int p) {
		return p >> PRECISION;
	}
	
	/**
	 * Graphics scale: identity for GFX_SIZE 0.
	 */
	public static int scale(int v) {
		return v;
	}
	
	public static int unScale(int v) {
		return v;
	}
	
	public static int mul(int a, int b) {
		return (a * b) >> PRECISION;
	}
	
	public static int mulAcc(int a, int b) {
		return (int) (((long) a * b) >> PRECISION);
	}
	
	/**
	 * A division by zero gives 0.
	 */
	public static int div(int a, int b) {
		return b == 0 ? 0 : (int) (((long) a << PRECISION) / b);
	}
	
	public static long divAcc(int a, int b) {
		return b == 0 ? 0 : ((long) a << PRECISION) / b;
	}
	
	/**
	 * The fixed-point root of a fixed-point value.
	 */
	public static int sqrt(long p) {
		long v = p << PRECISION, root = 0, bit = 1L << 62;
		if (v <= 0) return 0;
		while (bit > v) bit >>= 2;
		while (bit != 0) {
			if (v >= root + bit) {
				v -= root + bit;
				root = (root >> 1) + bit;
			} else root >>= 1;
			bit >>= 2;
		}
		return (int) root;
	}
	
	public static int sin(int angle) {
		angle = absAngle(angle);
		if (angle <= 90) return SIN[angle];
		if (angle <= 180) return SIN[180 - angle];
		if (angle <= 270) return -SIN[angle - 180];
		return -SIN[360 - angle];
	}
	
	public static int cos(int angle) {
		return sin(angle + 90);
	}
	
	public static int absAngle(int angle) {
		return mod(angle, 360);
	}
	
	/**
	 * The angle a of the direction from (x1, y1) to (x2, y2), with y down: (cos a, -sin a).
	 */
	public static int getAngle(int x1, int y1, int x2, int y2) {
		long dx = x2 - x1, dy = y1 - y2, ax = Math.abs(dx), ay = Math.abs(dy);
		int a = 0;
		// the first angle whose tangent reaches ay / ax, or the one before when that is nearer
		while (a < 90 && ay * SIN[90 - a] > ax * SIN[a]) ++a;
		if (a > 0 && ay * SIN[90 - a] - ax * SIN[a] + ay * SIN[91 - a] - ax * SIN[a - 1] < 0) --a;
		if (dx < 0) a = 180 - a;
		if (dy < 0) a = 360 - a;
		return absAngle(a);
	}
	
	public static long getDistance2(int x1, int y1, int x2, int y2) {
		long dx = x2 - x1, dy = y2 - y1;
		return (dx * dx + dy * dy) >> PRECISION;
	}
	
	public static int getDistance(int x1, int y1, int x2, int y2) {
		return sqrt(getDistance2(x1, y1, x2, y2));
	}
	
	public static int cap(int v, int max) {
		return Math.max(-max, Math.min(max, v));
	}
	
	public static int mod(int a, int b) {
		return ((a % b) + b) % b;
	}
	
	/**
	 * -n..n
	 */
	public static int rnd(int n) {
		return n <= 0 ? 0 : random.nextInt(2 * n + 1) - n;
	}
	
	/**
	 * 0..n-1
	 */
	public static int rndPositive(int n) {
		return n <= 0 ? 0 : random.nextInt(n);
	}
	
	public static int getIndexInArray(int value, byte[] array) {
		for (int i = 0; i < array.length; ++i) if (array[i] == value) return i;
		return -1;
	}
	
	/**
	 * The value after key in a list of key/value pairs, or -1.
	 */
	public static int getMapping(byte[] mapping, int key) {
		for (int i = 0; i < mapping.length - 1; i += 2) if (mapping[i] == key) return mapping[i + 1];
		return -1;
	}
	
	public static int[] fromVectorToIntArray(Vector v) {
		int[] array = new int[v.size()];
		for (int i = 0; i < array.length; ++i) array[i] = ((Integer) v.elementAt(i)).intValue();
		return array;
	}
	
	public static String fillZeros(String s, int length) {
		while (s.length() < length) s = "0" + s;
		return s;
	}
	
	/**
	 * m:ss, or m:ss.hh with hundredths.
	 */
	public static String toTimeString(int millis, boolean withHundredths) {
		String time = millis / 60000 + ":" + fillZeros("" + millis / 1000 % 60, 2);
		return withHundredths ? time + "." + fillZeros("" + millis % 1000 / 10, 2) : time;
	}
	
	/*
	 * Geometry
	 */
	
	public static int lastCollisionX, lastCollisionY;
	public static long lastDistance2;
	
	public static MovementVector vectorSum(MovementVector a, MovementVector b) {
		return new MovementVector(a.x + b.x, a.y + b.y);
	}
	
	public static MovementVector vectorDifference(MovementVector a, MovementVector b) {
		return new MovementVector(a.x - b.x, a.y - b.y);
	}
	
	public static MovementVector scaleVector(MovementVector v, int scale) {
		return new MovementVector(mulAcc(v.x, scale), mulAcc(v.y, scale));
	}
	
	public static int dotProduct(MovementVector a, MovementVector b) {
		return mulAcc(a.x, b.x) + mulAcc(a.y, b.y);
	}
	
	public static long vectorSquaredLengthLong(MovementVector v) {
		return getDistance2(0, 0, v.x, v.y);
	}
	
	/**
	 * To length ONE, in place; a zero vector stays zero.
	 */
	public static MovementVector normalizeVector(MovementVector v) {
		int length = sqrt(vectorSquaredLengthLong(v));
		v.x = div(v.x, length);
		v.y = div(v.y, length);
		return v;
	}
	
	public static boolean isPointInRect(int px, int py, int x, int y, int width, int height) {
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}
	
	public static boolean intersectsRectRect(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
		return x1 <= x2 + width2 && x2 <= x1 + width1 && y1 <= y2 + height2 && y2 <= y1 + height1;
	}
	
	/**
	 * Whether the segment comes within radius of the centre. Leaves the segment's nearest point
	 * in lastCollisionX/Y and the squared distance to it in lastDistance2.
	 */
	public static boolean intersectsLineCircle(int x1, int y1, int x2, int y2, int cx, int cy, int radius) {
		long dx = x2 - x1, dy = y2 - y1, length2 = dx * dx + dy * dy;
		long t = length2 == 0 ? 0 : Math.max(0, Math.min(length2, (cx - x1) * dx + (cy - y1) * dy));
		lastCollisionX = x1 + (int) (length2 == 0 ? 0 : dx * t / length2);
		lastCollisionY = y1 + (int) (length2 == 0 ? 0 : dy * t / length2);
		lastDistance2 = getDistance2(lastCollisionX, lastCollisionY, cx, cy);
		return lastDistance2 <= ((long) radius * radius >> PRECISION);
	}
}
