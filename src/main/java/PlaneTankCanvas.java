/*
 * Runs a side-scrolling shooter on a game canvas: the player's craft stays at the left edge and
 * moves only up and down, firing missiles at planes and a boss and dropping bombs on tanks. run()
 * sizes everything from the screen, builds fixed pools of sprites with parallel state and
 * coordinate arrays, loads scores and settings, then loops renderFrame(), which first calls
 * updateEntities() to read keys, move, spawn and retire objects, then paints, checks hits, draws
 * the HUD and flushes. Nearly all state is static and shared between the loop thread and the UI
 * thread, which changes state, paused and nextFrameTime through commandAction() and updates
 * keyCodeSum through the key callbacks. High scores and the three settings live in four records of
 * one record store.
 */
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
メインゲームクラス
 */

final class PlaneTankCanvas extends GameCanvas implements Runnable, CommandListener {
	/** キー設定名
	 */
	public String keyScheme = "Number key 1";

	/** 端末名(WX310SAとその他)
	 */
	public String deviceName = "Wireless Toolkit";

	/** 難度
	 */
	public String difficulty = "Low";



	/************************************************************************
		画面関連
	*/

	/* 画面の幅と高さ.表示領域のサイズ。
	 */
	private static int screenWidth;
	private static int screenHeight;

	/* 1文字分の幅 (画素)
	 */
	private static int charWidth;

	/* 1行の高さ (画素)
	 */
	private static int lineHeight;

	/* フォントサイズ (Font.SIZE_*)。
		fontSizeは通常表示用、gameOverFontSizeはゲームオーバー表示用。
	 */
	private static int fontSize;
	private static int gameOverFontSize;

	/* キー操作スキーム.
		getKeyStates()で取得した値とAND演算して、
		その結果が0で無かったら入力されたと判断する。
	 */
	private static int keyUpMask;
	private static int keyDownMask;
	private static int keyFireMask;
	private static int keyBombMask;

	/** 難度に応じた開始得点
	*/
	private static int difficultyBonus = 0;

	/** HUD領域の縦幅
	*/
	private static int hudHeight = 10;

	/** 画面下端の余白
	*/
	private static int bottomMargin = 3;

	/** 当たり判定を行う敵のX座標の上限 */
	private static int enemyHitX = 26;

	// Object配列の大きさ
	private static int maxBullets = 5;
	private static int maxBombs = 5;



	/************************************************************************
		移動領域
	*/
	private static int playerMinY;
	/**
	 * Top-Y limits for the player sprite, set in run(). The maximum keeps the 16-pixel-high player
	 * one sprite row above groundY.
	 */
	private static int playerMaxY;

	/**
	 * Range for the top Y of enemy planes and the boss; they bounce between these values.
	 */
	private static int skyTop;
	private static int skyBottom;

	/**
	 * maxPlanes is the length of every plane and enemy-missile array; minPlanes is the number of
	 * plane slots usable at the start of each 5000-point band.
	 */
	private static int minPlanes;
	private static int maxPlanes;

	// ミサイルを撃てる機数の範囲。得点に沿って増える。
	private static int minShootingPlanes;
	private static int maxShootingPlanes;


	private static int minTanks;
	private static int maxTanks;

	// 砲弾を撃てる戦車数の範囲。得点に沿って増える。
	private static int minShootingTanks;
	private static int maxShootingTanks;

	/**
	 * Top Y of every tank, 16 pixels above the bottom margin; bombs are tested against tanks only
	 * once they reach this row.
	 */
	private static int groundY;


	/* ゲームの状態 (モード)
	 */
	// ゲーム開始 (初期化)
	private static final int RESET = 0;
	// 被弾した直後 (残機あり)
	private static final int LOSE = 2;
	// ゲームオーバー (負け画面表示中)
	private static final int GAMEOVER = 9;

	/* 現在の状態	 */
	private int state = RESET;
	/* 初期化中の状態	 */
	private static int prevState;



	/************************************************************************
		タイミング
	*/
	private static long nextFrameTime;
	/* FPSを測定するため、前回測定時の時刻を記録する	 */
	private static long lastFpsTime = 0;
	/* 累計フレーム数、FPS	 */
	private static long frameCount = 0;
	private static long fps = 0;

	/**
	 * Set by pause, options and game over. While it is true renderFrame() skips its flush and the
	 * wait loop flushes instead.
	 */
	private static boolean paused = false;



	/************************************************************************
		ゲーム管理データ
	*/
	/**	押下中のキーコードの合計	 */
	private static int keyCodeSum;
	/**
	 * Key bits latched once per frame at the start of updateEntities().
	 */
	private static int keyStates = 0;



	/************************************************************************
		スコアデータ
	*/

	/**	スコア			 */
	private static int score;
	/**
		ハイスコアデータ(上位5件)
	 */
	private static int[] highScores = new int[5];



	/************************************************************************
		Object共通
	*/

	/** 描画オブジェクト	 */
	private static Graphics graphics;

	/** 爆発絵	 */
	private static Image explosionImage;

	/************************************************************************
		スプライト Player
	*/
	/* 次に残機が増える得点
	 */
	private static int nextLifeScore = 0;
	/* プレイヤー	 */
	private static Image playerImage;
	private static Sprite playerSprite;
	/**
	 * Starts at 2 on reset; a negative value means the game is over, and setDevice() and the wait
	 * loop check 0 <= lives.
	 */
	private static int lives;

	/**
	 * Recomputed every frame from the slot states, for the M and B values on the HUD.
	 */
	private static int missilesLeft;
	private static int bombsLeft;

	/* Y方向の移動量 */
	private static int playerDy;

	/************************************************************************
		スプライト Bullets
	*/
	/* プレイヤーのミサイルの絵。
	*/
	private static Image missImage;
	/**
	 * Parallel pool indexed by slot: a missile's sprite, state and position share one index.
	 */
	private static Sprite[] bulletSprites;
	/**	-1:未使用
		 0:移動中
	 */
	private static int[] bulletState;
	/** N-枚目の弾の座標.	 */
	private static int[] bulletX;
	private static int[] bulletY;

	// 爆弾
	private static Image bombImage;
	/**
	 * Bomb pool, same layout as the missiles: state -1 free, 0 falling.
	 */
	private static Sprite[] bombSprites;
	private static int[] bombState;
	private static int[] bombX;
	private static int[] bombY;

	/** カウンタ	 */
	private static int planesSpawned;
	/**
	 * planesShot also counts boss kills and planesSpawned also counts boss spawns, so the
	 * game-over ratio includes the boss.
	 */
	private static int planesShot;

	/** 現在得点に応じて出現させる機数	 */
	private static int activePlanes;

	/** 現在得点に応じてミサイルを撃てる機数	 */
	private static int shootingPlanes;

	/* 敵機の絵
	 */
	private static Image enemyPlaneImage;
	private static Image enemyMissImage;
	private static Sprite[] enemyPlaneSprites;
	private static Sprite[] enemyMissSprites;
	/**
	 * States are -1 free, 0 active, and 1, which draws an explosion at the last position during
	 * the next update and then frees the slot. Missile slot i belongs to plane slot i, so a plane
	 * fires again only after its own missile is gone.
	 */
	private static int[] planeState;
	private static int[] enemyMissState;
	/** N-機目の座標.	 */
	private static int[] planeX;
	private static int[] planeY;
	/**
	 * Vertical step per frame, -1, 0 or 1, reversed at the sky limits.
	 */
	private static int[] planeDy;


	// 対 Player用 ミサイル
	private static int[] enemyMissX;
	// Y(縦)方向には動かない
	private static int[] enemyMissY;

	/** カウンタ	 */
	private static int tanksSpawned;
	/**
	 * Spawn and kill counts for tanks, shown as a ratio on the game-over screen.
	 */
	private static int tanksShot;
	/** 現在得点に応じて出現させる戦車数	 */
	private static int activeTanks;
	/** 現在得点に応じて砲弾を撃てる戦車数	 */
	private static int shootingTanks;

	/* 敵戦車の絵
	*/
	private static Image tankImage;
	private static Image tankShellImage;
	private static Sprite[] tankSprites;
	/**
	 * Same -1 / 0 / 1 state scheme as the planes.
	 */
	private static int[] tankState;
	/** N-戦車目の座標.	 */
	private static float[] tankXFloat;

	/**
	 * Shell slot i belongs to tank slot i.
	 */
	private static Sprite[] tankShellSprites;
	private static int[] tankShellState;
	// 対 Player用 砲弾 (斜め上へ飛ぶ)
	private static int[] tankShellX;
	private static int[] tankShellY;

	/* ボスの絵
	*/
	private static Image bossImage;
	private static Sprite bossSprite;
	/**
	 * Single boss slot with the -1 / 0 / 1 scheme.
	 */
	private static int bossState;
	/** 1個だけ.	 */
	private static int bossX;
	private static int bossY;
	/**
	 * Vertical step of the boss, from -2 to 2.
	 */
	private static int bossDy;
	/** この得点に達したらボスを出す	 */
	private static int nextBossScore = 5100;

	/**
		ゲーム全体で使う乱数列(使い回し)
	 */
	private static Random random = new Random();

	// コマンド
	private static Command restartCommand;
	/**
	 * Recreated by setDevice() each time the device setting changes.
	 */
	private static Command pauseCommand;
	private static Command optionCommand;
	private static Command exitCommand;



	/************************************************************************
		コンストラクタ
	*/
	PlaneTankCanvas() {
		// false keeps keyPressed and keyReleased events coming alongside getKeyStates(), and
		// keyCodeSum depends on them.
		super(false);
	}



	/**
		<別スレッド>runnable
		ゲームループ
	 */
	public final void run() {
		try	{
			// Every size, limit and pool length below derives from these values, so this setup
			// must finish before the first renderFrame().
			graphics = getGraphics();
			screenWidth	= getWidth();
			screenHeight = getHeight();

			// まずは中サイズのフォント
			fontSize = Font.SIZE_MEDIUM;
			gameOverFontSize = Font.SIZE_LARGE;

			Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, fontSize);
			graphics.setFont(font);

			// 1行に29文字入らなければ小さいフォントにする
			if( (screenWidth/font.stringWidth("A")) < 29){
				// If the medium monospace "A" is 8 pixels wide on a 176-pixel screen, 176/8 = 22
				// is under 29, so both fonts step down one size.
				fontSize = Font.SIZE_SMALL;
				gameOverFontSize = Font.SIZE_MEDIUM;
				font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, fontSize);
				graphics.setFont(font);
			}

			// 文字の大きさは幅と同じとする。
			charWidth = font.stringWidth("A");
			// lineHeight spaces the bottom-right plane and tank counters.
			lineHeight = charWidth*2;

			// 画面横長の機種のとき
			if( screenHeight < screenWidth ){
				// In landscape the HUD strip has no height, so the HUD text is drawn over the top
				// of the sky.
				hudHeight = 0;
				bottomMargin = 3;
			} else {
				// 画面縦長の機種のとき
				hudHeight = font.getHeight();
				bottomMargin = 9;
			}


			// Object配列の大きさ
			maxBullets = screenWidth * 4 / 5 / 24;

			// maxBullets was just set to 4/5 of the width in 24-pixel units, e.g. 240*4/5/24 = 8
			// on a 240x320 screen. Bombs use the shorter side: 240/24/2 = 5.
			if( screenWidth < screenHeight ){
				maxBombs = screenWidth / 24 / 2;
			} else {
				maxBombs = screenHeight / 24 / 2;
			}

			// Enemy counts scale with the play area in pixels. On a 320x240 landscape screen (HUD
			// 0, margin 3) the area is 320*237 = 75840, giving maxPlanes 12, minPlanes 4 and
			// maxShootingPlanes 9.
			maxPlanes = screenWidth * (screenHeight - hudHeight - bottomMargin) / 6144;
			minPlanes = screenWidth * (screenHeight - hudHeight - bottomMargin) / 15360;
			// Kept at 1 or more so that at least one plane slot can be used on small screens.
			if( minPlanes == 0 ){
				minPlanes = 1;
			}
			maxShootingPlanes    = screenWidth * (screenHeight - hudHeight - bottomMargin) / 7680;
			minShootingPlanes = minPlanes;


			// 320 pixels wide gives 7680/700 = 10 tanks at most and 7680/1500 = 5 at least; 240
			// wide gives 8 and 3.
			maxTanks = screenWidth * 24 / 700;
			if( maxTanks == 0 ){
				maxTanks = 2;
			}
			minTanks = screenWidth * 24 / 1500;
			if( minTanks == 0 ){
				minTanks = 1;
			}
			// The firing range equals the tank range, so every active tank slot may fire.
			maxShootingTanks = maxTanks;
			minShootingTanks = minTanks;


			// Pool lengths are fixed here for the whole run; every loop in the class iterates up
			// to these lengths.
			bulletSprites   = new Sprite[maxBullets];
			bulletState     = new int[maxBullets];
			bulletX          = new int[maxBullets];
			bulletY          = new int[maxBullets];

			bombSprites     =  new Sprite[maxBombs];
			bombState       = new int[maxBombs];
			bombX            = new int[maxBombs];
			bombY            = new int[maxBombs];

			enemyPlaneSprites = new Sprite[maxPlanes];
			planeState        = new int[maxPlanes];
			planeX            = new int[maxPlanes];
			planeY            = new int[maxPlanes];
			planeDy           = new int[maxPlanes];

			enemyMissSprites = new Sprite[maxPlanes];
			enemyMissState  = new int[maxPlanes];
			enemyMissX        = new int[maxPlanes];
			enemyMissY        = new int[maxPlanes];


			tankSprites      = new Sprite[maxTanks];
			tankState        = new int[maxTanks];
			tankXFloat        = new float[maxTanks];

			tankShellSprites = new Sprite[maxTanks];
			tankShellState   = new int[maxTanks];
			tankShellX        = new int[maxTanks];
			tankShellY        = new int[maxTanks];


			// オブジェクトの絵を設定.
			playerImage		= Image.createImage("/player.png");
			// Cuts 24x16 frames from the image. The field is cleared once the sprites are built,
			// because only the sprites use the image afterwards.
			playerSprite     = new Sprite(playerImage, 24, 16);
			playerImage		= null;

			// 2コマのアニメーション
			playerSprite.setFrameSequence(new int[] {0,1});


			missImage		= Image.createImage("/pmiss.png");
			for( int i = 0; i<maxBullets; i++ ){
				bulletSprites[i] = new Sprite(missImage, 8, 2);
			}
			missImage       = null;

			bombImage		= Image.createImage("/pbomb.png");
			for( int i = 0; i<maxBombs; i++ ){
				bombSprites[i] = new Sprite(bombImage, 4, 4);
			}
			bombImage       = null;

			enemyPlaneImage  = Image.createImage("/eplane.png");
			enemyMissImage   = Image.createImage("/epmiss.png");

			for( int i = 0; i<maxPlanes; i++ ){
				enemyPlaneSprites[i] = new Sprite(enemyPlaneImage, 24, 16);
				enemyPlaneSprites[i].setFrameSequence(new int[] {0,1});
				enemyMissSprites[i] = new Sprite(enemyMissImage, 8, 2);
			}
			enemyPlaneImage	= null;
			enemyMissImage	= null;


			tankImage		= Image.createImage("/etank.png");
			tankShellImage   = Image.createImage("/etshel.png");

			for( int i = 0; i<maxTanks; i++ ){
				tankSprites[i] = new Sprite(tankImage, 24, 16);
				tankSprites[i].setFrameSequence(new int[] {0,1});
				tankShellSprites[i] = new Sprite(tankShellImage, 4, 4);
			}
			tankImage        = null;
			tankShellImage   = null;


			bossImage		= Image.createImage("/estlt.png");
			// The boss uses 24x8 frames; its sequence shows frame 0 once and then frame 1 four
			// times.
			bossSprite       = new Sprite(bossImage, 24, 8);
			// 0,1,1,1,1 の順にコマを送る
			bossSprite.setFrameSequence(new int[] {0,1,1,1,1});
			bossImage        = null;

			// 爆発アクションの絵
			explosionImage	= Image.createImage("/explod.png");


			// The player always sits at X 0 and is 24 wide, so only an enemy whose left edge is at
			// X 23 or less can overlap it. The draw loop uses this as a quick test before pixel
			// collision.
			enemyHitX = 23;

			// プレイヤー
			playerMinY = hudHeight;
			// Example: 240x320 portrait with a 12-pixel HUD and margin 9 gives player Y from 12 to
			// 320-9-32 = 279.
			playerMaxY = screenHeight - bottomMargin - 16 - 16;

			// 戦闘機
			skyTop = hudHeight;
			// groundY, set next, is 16 pixels lower than this limit, so planes and the player stay
			// one sprite row above the tanks.
			skyBottom = screenHeight - bottomMargin - 16 - 16;

			// 戦車
			groundY = screenHeight - bottomMargin -16;

			// ハイスコアが読み込めなかったら(0が残っていたら)
			// ダミーのスコアを詰める
			highScores[0]    = 0;
			// If the store or any record is missing, the read fails and highScores[0] keeps the 0
			// set just above, so the default table is filled in.
			loadRecords();
			if( highScores[0] == 0 ){
				for(int i = 0; i<5; i++){
					// Defaults are 20000, 17500, 15000, 12500 and 10000.
					highScores[i] = 20000 - i * 5000 / 2;
				}
			}

			// Applies the loaded settings, or the field defaults if loading failed. setDevice()
			// also adds the soft-key commands, so it must run before the loop.
			setKeyScheme( keyScheme );
			setDevice( deviceName );
			setDifficulty( difficulty );

			this.setCommandListener(this);


  			// Each pass draws one frame and then waits for the next frame time or for a state
  			// change.
  			do {
	  			// 実際にゲーム中の処理を行い、画面に描画する。
	  			renderFrame();

				// 次のフレームまで待つ
				while (((System.currentTimeMillis() < nextFrameTime + 63) || (!isShown()))) {
					// Waits until 63 ms after nextFrameTime and while the canvas is hidden. Pause,
					// options, losing a life and game over push nextFrameTime ahead to stretch or
					// hold this wait.
					Thread.sleep(1);
					// ポーズ中ならPAUSE表示
					if( paused && isShown() ){
						// PAUSE is drawn only while lives remain, so the game-over screen stays as
						// it is; the flush below shows either screen.
						if( 0 <= lives){
							drawPauseScreen();
						}
						flushGraphics();
					}
					// リセットまたは終了が指示されたら待ちを抜ける
					if( state == RESET || state == 99 ){
						// Restart or exit ends the wait at once, even while the game is paused or
						// over.
						break;
					}
				}
				// Measured after the wait, so one frame lasts the render time plus at least 63 ms.
				nextFrameTime = System.currentTimeMillis();

				// FPSを測定
				frameCount++;
				if( (frameCount % 20) == 0 ){
					// Averages over 20 frames with one decimal of rounding: 20 frames in 1250 ms
					// gives 200000/1250 = 160, then (160+5)/10 = 16.
					fps = (200000 / (System.currentTimeMillis() - lastFpsTime) +5) / 10;
  					lastFpsTime = System.currentTimeMillis();
				}
			} while (state != 99);

		} catch (Exception e){
			System.out.println("run()メソッドで例外発生：" + e.toString());
			e.printStackTrace();
		}

		// Reached after Exit or after any exception in setup or the loop.
		PlaneTankGame1.midlet.notifyDestroyed();
	}


	/*****************************************************
		設定変更
	*/
	/** オプション設定:キー	 */
	public final void setKeyScheme(final String scheme) {

		keyScheme = scheme;

		// An unknown name leaves the masks unchanged.
		if( scheme.equals("Number key 1") ){
			keyUpMask    = GameCanvas.GAME_A_PRESSED | GameCanvas.GAME_B_PRESSED | GameCanvas.GAME_C_PRESSED | GameCanvas.GAME_D_PRESSED;
			keyDownMask  = GameCanvas.LEFT_PRESSED | GameCanvas.RIGHT_PRESSED;
			keyFireMask  = GameCanvas.UP_PRESSED | GameCanvas.DOWN_PRESSED;
			keyBombMask  = GameCanvas.FIRE_PRESSED;
		} else if( scheme.equals("Cursor key 1") ){
			keyUpMask    = GameCanvas.GAME_C_PRESSED | GameCanvas.GAME_D_PRESSED | GameCanvas.UP_PRESSED;
			keyDownMask  = GameCanvas.GAME_A_PRESSED | GameCanvas.GAME_B_PRESSED | GameCanvas.DOWN_PRESSED;
			keyFireMask  = GameCanvas.RIGHT_PRESSED | GameCanvas.FIRE_PRESSED;
			keyBombMask  = GameCanvas.LEFT_PRESSED;
		} else if( scheme.equals("Cursor key 2") ){
			keyUpMask    = GameCanvas.GAME_C_PRESSED | GameCanvas.GAME_D_PRESSED | GameCanvas.UP_PRESSED;
			keyDownMask  = GameCanvas.GAME_A_PRESSED | GameCanvas.GAME_B_PRESSED | GameCanvas.DOWN_PRESSED;
			keyFireMask  = GameCanvas.RIGHT_PRESSED;
			keyBombMask  = GameCanvas.FIRE_PRESSED | GameCanvas.LEFT_PRESSED;
		} else if( scheme.equals("Cursor key 3") ){
			keyUpMask    = GameCanvas.GAME_C_PRESSED | GameCanvas.GAME_D_PRESSED | GameCanvas.UP_PRESSED;
			keyDownMask  = GameCanvas.GAME_A_PRESSED | GameCanvas.GAME_B_PRESSED | GameCanvas.DOWN_PRESSED;
			keyFireMask  = GameCanvas.LEFT_PRESSED | GameCanvas.FIRE_PRESSED | GameCanvas.RIGHT_PRESSED;
			// In this scheme fire and bomb share the same keys, so one press launches both.
			keyBombMask  = GameCanvas.LEFT_PRESSED | GameCanvas.FIRE_PRESSED | GameCanvas.RIGHT_PRESSED;
		} else if(  scheme.equals("Cursor key 4") ){
			keyUpMask    = GameCanvas.GAME_C_PRESSED | GameCanvas.GAME_D_PRESSED | GameCanvas.UP_PRESSED;
			keyDownMask  = GameCanvas.GAME_A_PRESSED | GameCanvas.GAME_B_PRESSED | GameCanvas.DOWN_PRESSED;
			keyFireMask  = GameCanvas.RIGHT_PRESSED | GameCanvas.FIRE_PRESSED;
			keyBombMask  = GameCanvas.LEFT_PRESSED | GameCanvas.FIRE_PRESSED;
		}
	}
	/** オプション設定:デバイス	 */
	public final void setDevice(final String device) {
		// The defaults match the first named device, so any other name also gets this mapping.
		int pauseType   = Command.EXIT;
		int restartType = Command.ITEM;
		int optionType  = Command.OK;
		int exitType    = Command.BACK;

		deviceName = device;

		// 端末ごとにコマンドの種類を変えて、ソフトキーへの割り当てを調整する
		if( device.equals("WX310SA") ){
			pauseType   = Command.EXIT;
			restartType = Command.ITEM;
			optionType  = Command.OK;
			exitType    = Command.BACK;
		} else if( device.equals("Wireless Toolkit") ){
			pauseType   = Command.BACK;
			restartType = Command.EXIT;
			optionType  = Command.CANCEL;
			exitType    = Command.STOP;
		}

		// On the first call the fields are still null, and removeCommand(null) throws on some
		// hosts, so the removals are skipped then.
		if( pauseCommand != null ){
			removeCommand(pauseCommand);
			removeCommand(restartCommand);
			removeCommand(optionCommand);
			removeCommand(exitCommand);
		}

		// The command types differ only so that each device places these labels on suitable soft
		// keys.
		pauseCommand   = new Command("Pause", pauseType, 0);
		optionCommand  = new Command("Option", optionType, 0);
		restartCommand = new Command("Restart", restartType, 0);
		exitCommand    = new Command("Exit", exitType, 0);

		// 負け画面に移っている時はPauseが無い。
		if( 0 <= lives ){
			addCommand(pauseCommand);
		}

		// Option, Restart and Exit are always present; Pause appears only while lives remain.
		addCommand(optionCommand);
		addCommand(restartCommand);
		addCommand(exitCommand);
	}
	/** オプション設定:難度	 */
	public final void setDifficulty(final String level) {
		// An unknown level keeps the previous bonus. The bonus becomes the starting score only at
		// the next RESET.
		difficulty = level;
		if( level.equals("Low") ){
			difficultyBonus = 0;
		} else if( level.equals("Mid") ){
			difficultyBonus = 5000;
		} else if( level.equals("Hi") ){
			difficultyBonus = 10000;
		}
	}


	/**
	 * Each frame resets for a pending state change, fills the sky, moves objects, paints and tests
	 * hits, draws the HUD, applies a hit to the player and flushes, in that order.
	 */
	private void renderFrame() {
		// ちょうどStateが変わる時だけ vars を初期化する。
		if( state >= RESET ){
			// Every state value, RESET 0, LOSE 2, GAMEOVER 9 and exit 99, is 0 or more, and the -1
			// written here makes the block run once per change.
			prevState = state;
			state = -1;

			// The font is restored here because the game-over screen left a bold, larger font set.
			Font normalFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, fontSize);
			graphics.setFont(normalFont);

			if( prevState == RESET ){
				// 難度に応じた得点から開始
				score         = difficultyBonus;
				// The first extra life comes 6000 points above the start and later ones every 5000
				// points.
				nextLifeScore = score + 6000;
				nextBossScore = score + 5100;

				lives    = 2;

				// 初速
				activePlanes = minPlanes;
				activeTanks  = minTanks;

				// 再集計
				planesSpawned = 0;
				planesShot = 0;
				// 再集計
				tanksSpawned = 0;
				tanksShot = 0;

				// Pause is added back because showGameOver() removed it.
				addCommand(pauseCommand);

			} // end of 'RESET's preps.
			// Losing a life clears every object just like a reset, but score, lives and counters
			// are kept.
			if( prevState == RESET || prevState == LOSE ){
				// スプライトを無効状態に
				for( int i = 0; i<maxBullets; i++ ){
					bulletState[i] = -1;
				}
				for( int i = 0; i<maxBombs; i++ ){
					bombState[i] = -1;
				}

				for( int i = 0; i<maxPlanes; i++ ){
					planeState[i] = -1;
					enemyMissState[i] = -1;
				}
				for( int i = 0; i<maxTanks; i++ ){
					tankState[i] = -1;
					tankShellState[i] = -1;
				}
				bossState = -1;

				// 決まった位置に出現
				playerSprite.setPosition(0, screenHeight/2);


				// 底辺の模様
				graphics.setColor(255, 0xd2, 0xd2 );
				// Three overlapping 3-pixel bands at margin, 2/3 and 1/3 from the bottom; they are
				// drawn only at these resets because the per-frame sky fill does not cover the
				// bottom margin.
				graphics.fillRect(  0, screenHeight-bottomMargin, screenWidth, 3);
				graphics.setColor(255, 0xbe, 0xbe );
				graphics.fillRect(  0, screenHeight-bottomMargin*2/3, screenWidth, 3);
				graphics.setColor(255, 0xa0, 0xa0 );
				graphics.fillRect(  0, screenHeight-bottomMargin/3, screenWidth, 3);
			}
		}

		// 描画
		// 青空色で背景を塗りつぶし
		graphics.setColor(0x6060FF);
		// Erases the last frame's sprites inside the play area.
		graphics.fillRect(  0, hudHeight,
				screenWidth, screenHeight-hudHeight-bottomMargin);

		// HUD
		graphics.setColor(0, 0, 0);
		graphics.fillRect( 0, 0, screenWidth, hudHeight);

		// いち早く座標を更新する
		updateEntities();

		// プレイヤー機の絵を描く
		playerSprite.nextFrame();
		playerSprite.paint(graphics);

		// プレイヤーが敵に当たったかどうか
		boolean enemyHit = false;

		// [対 敵] ミサイル
		missilesLeft = maxBullets;
		// missilesLeft counts free missile slots for the HUD "M". A slot freed by a hit is counted
		// back.
		for( int i = 0; i<maxBullets; i++ ){
			// Only flying missiles are counted, tested and painted.
			if( bulletState[i] == 0 ){
				missilesLeft--;
				// 当たり判定
				boolean targetHit = false;
				for (int j = 0; j < maxPlanes; j++) {
					if( (planeState[j] == 0)
					&&	(bulletSprites[i].collidesWith(enemyPlaneSprites[j], true )) ){
						// The explosion's top-left is the midpoint of the two sprites' centres
						// minus 12 in each axis: (bulletX+4 + planeX+12 - 24)/2.
						graphics.drawImage(explosionImage,
							(bulletSprites[i].getX()+ 1+ 3 + enemyPlaneSprites[j].getX()+12 -24)/2,
							(bulletSprites[i].getY()+ 1+ 0 + enemyPlaneSprites[j].getY()+ 8 -24)/2,
							Graphics.TOP | Graphics.LEFT);
						bulletState[i] = -1;
						planeState[j] = -1;
						missilesLeft++;
						score += 50;
						planesShot++;
						targetHit = true;
						// A missile destroys at most one plane, and one that hit a plane skips the
						// boss test.
						break;
					}
				} // end of enemyPlanes

				// [対 ボス] ミサイル
				if( !targetHit
				&&	(bossState == 0)
				&&	(bulletSprites[i].collidesWith(bossSprite, true )) ){
					graphics.drawImage(explosionImage,
						(bulletSprites[i].getX()+ 1+ 3 + bossSprite.getX()+12 -24)/2,
						(bulletSprites[i].getY()+ 1+ 0 + bossSprite.getY()+ 4 -24)/2,
						Graphics.TOP | Graphics.LEFT);
					bulletState[i] = -1;
					bossState = -1;
					missilesLeft++;
					score += 500;
					// After a boss kill the loop is left, so later missile slots are neither
					// tested nor painted this frame and still count as free in M.
					planesShot++;
					// ボスを撃墜したらこのフレームの弾の処理を終える
					break;
				}

				// A missile that scored a hit was freed above and is not painted.
				if( !targetHit ){
					bulletSprites[i].paint(graphics);
				}
			}
		} // end of bullets

		bombsLeft = maxBombs;
		for( int i = 0; i<maxBombs; i++ ){
			if( bombState[i] == 0 ){
				bombsLeft--;
				// 当たり判定
				boolean targetHit = false;
				// Bomb and tank are compared only once the bomb's Y plus 2 reaches the tank row.
				if( groundY <= bombSprites[i].getY() + 2 ){
					for (int j = 0; j < maxTanks; j++) {
						if( (tankState[j] == 0)
						&&	(bombSprites[i].collidesWith(tankSprites[j], true )) ){
							graphics.drawImage(explosionImage,
								(bombSprites[i].getX()+ 1+ 1 +tankSprites[j].getX()+12 -24)/2,
								(bombSprites[i].getY()+ 1+ 1 +tankSprites[j].getY()+ 8 -24)/2,
								Graphics.TOP | Graphics.LEFT);
							bombState[i] = -1;
							tankState[j] = -1;
							bombsLeft++;
							score += 20;
							tanksShot++;
							targetHit = true;
							break;
						}
					} // end of enemyTanks
				} // end of if the tank is hit in a ground

				if( !targetHit ){
					bombSprites[i].paint(graphics);
				}
			}
		}


		// [対 Player] 移動中のPlanes達
		for( int i = 0; i<maxPlanes; i++ ){
			if( planeState[i] == 0 ){
				enemyPlaneSprites[i].nextFrame();
				enemyPlaneSprites[i].paint(graphics);

				// 当たり判定
				if( enemyPlaneSprites[i].getX() <= enemyHitX
				&&	playerSprite.collidesWith(enemyPlaneSprites[i], true )) {
					graphics.drawImage(explosionImage,
						(12 +enemyPlaneSprites[i].getX()+12 -24)/2,
						(playerSprite.getY()+ 1+ 7 +enemyPlaneSprites[i].getY()+ 8 -24)/2,
						Graphics.TOP | Graphics.LEFT);
					enemyHit = true;
				} // end of touch


			} // end of state is Plane

			if( enemyMissState[i] == 0 ){
				enemyMissSprites[i].paint(graphics);

				// 当たり判定
				if( enemyMissSprites[i].getX() <= enemyHitX
				&&	playerSprite.collidesWith(enemyMissSprites[i], true )) {
					graphics.drawImage(explosionImage,
						(12 +enemyMissSprites[i].getX()+ 4 -24)/2,
						(playerSprite.getY()+ 1+ 7 +enemyMissSprites[i].getY()+ 1 -24)/2,
						Graphics.TOP | Graphics.LEFT);
					enemyHit = true;
				} // end of touch

			} // end of planeMiss

		} // end of planes

		// [対 Player] 移動中のTanks達
		for( int i = 0; i<maxTanks; i++ ){
			if( tankState[i] == 0 ){
				tankSprites[i].nextFrame();
				tankSprites[i].paint(graphics);
			}

			if( tankShellState[i] == 0 ){
				tankShellSprites[i].paint(graphics);

				// 当たり判定
				if( tankShellSprites[i].getX() <= enemyHitX
				&&	playerSprite.collidesWith(tankShellSprites[i], true )) {
					graphics.drawImage(explosionImage,
						(12 +tankShellSprites[i].getX()+ 2 -24)/2,
						(playerSprite.getY()+ 1+ 7 +tankShellSprites[i].getY()+ 2 -24)/2,
						Graphics.TOP | Graphics.LEFT);
					enemyHit = true;
				} // end of touch

			} // end of tankShell

		} // end of tanks

		// [対 Player] 移動中のボス
		if( bossState == 0 ){
			bossSprite.nextFrame();
			bossSprite.paint(graphics);

			// 当たり判定
			if( bossSprite.getX() <= enemyHitX
			&&	playerSprite.collidesWith(bossSprite, true )) {
				graphics.drawImage(explosionImage,
					(12 +bossSprite.getX()+12 -24)/2,
					(playerSprite.getY()+ 1+ 7 +bossSprite.getY()+ 4 -24)/2,
					Graphics.TOP | Graphics.LEFT);
				enemyHit = true;
			} // end of touch

		} // end of boss

		// 一定得点ごとに残機を増やす
		if( nextLifeScore <= score ){
			lives++;
			nextLifeScore += 5000;
		}
		// 表示
		graphics.setColor(0xffffff);
		// HUD X positions are in half-character steps: P at 0.5, M at 4, B at 7.5, the score
		// right-aligned at 17, the high score at 24 and F at 25, which fits the 29-character width
		// chosen in run().
		graphics.drawString("P"+lives, charWidth/2, 0, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("M"+missilesLeft, charWidth*8/2, 0, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("B"+bombsLeft, charWidth*15/2, 0, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(formatScore(score), charWidth * 17, 0, Graphics.TOP | Graphics.RIGHT);
		graphics.drawString(formatScore(highScores[0]), charWidth * 24, 0, Graphics.TOP | Graphics.RIGHT);
		graphics.drawString("F"+fps, charWidth*25, 0, Graphics.TOP | Graphics.LEFT);
		// Bottom right shows how many plane and tank slots are active out of the pool size.
		graphics.drawString( activePlanes + "/" + maxPlanes,
			screenWidth, screenHeight-lineHeight*5/2, Graphics.TOP | Graphics.RIGHT);
		graphics.drawString( activeTanks + "/" + maxTanks,
			screenWidth, screenHeight-lineHeight*3/2, Graphics.TOP | Graphics.RIGHT);


		// プレイヤー機に触れていたら残機を減らす
		if( enemyHit ){
			// Several contacts in one frame still cost only one life.
			lives--;
			if( 0 <= lives ){
				state = LOSE;
				// Holds the screen about 1.5 s longer; the next frame then runs the LOSE reset.
				nextFrameTime += 1500;
			} else {
				// ゲームオーバー
				state = GAMEOVER;
				// The wait becomes endless, so only Restart or Exit leaves it; the wait loop
				// flushes the game-over screen because paused is now true.
				nextFrameTime += 999999999L;
				paused = true;
				showGameOver();
			}
		}

		// 1フレームに一度表示する
		if( (!paused) && isShown() ) {
  			flushGraphics();
		}
	}

	/** キー入力と各物体の移動・出現を処理する */
	private void updateEntities() {
		// プレイヤー
		int yPlayer = playerSprite.getY();
		// The step is 5 pixels, clamped to the limits; with up and down both held they cancel,
		// e.g. -5 then +5 gives 0.
		playerDy = 0;
		keyStates = getKeyStates();
		if ( ( keyUpMask & keyStates) != 0 ) {
			playerDy -= 5;
			if( yPlayer + playerDy < playerMinY ){
				playerDy  = playerMinY - yPlayer;
			}
		}
		if ( (keyDownMask & keyStates) != 0 ) {
			playerDy += 5;
			if( playerMaxY < yPlayer + playerDy ){
				playerDy = playerMaxY - yPlayer;
			}
		}
		playerSprite.move( 0, playerDy );


		// player missile
		int yMissile = yPlayer + playerDy;
		if ( (keyFireMask & keyStates) != 0 ) {
			// Fires at most one missile per frame, into the first free slot, for as long as the
			// key is held.
			for( int i = 0; i< maxBullets; i++ ){
				if(bulletState[i] == -1 ){
					// 速度は5000点ごとに1増える
					bulletX[i] = 24 - ( 2 + score / 5000 );

					bulletY[i] = yMissile + 8;
					bulletState[i] = 0;
					break;
				}
			}

		} // end of missile for player

		for( int i = 0; i< maxBullets; i++ ){
			if(bulletState[i] == 0 ){
				// Speed is 2 plus 1 for every 5000 points: 12000 points gives 4.
				bulletX[i] += 2 + score / 5000;
				if (bulletX[i] >= screenWidth){
					bulletState[i] = -1;
				} else {
					bulletSprites[i].setPosition( bulletX[i], bulletY[i]);
				}

			} // end of missile moving
		}


		if ( (keyBombMask & keyStates) != 0 ) {
			for (int i = 0; i< maxBombs; i++) {
				if(bombState[i] == -1 ){
					// Offset by one step so that after this frame's move the bomb sits at X 12 and
					// at player Y + 16; it then falls diagonally down and to the right.
					bombX[i] = 12 - ( 2 + score / 5000 );

					bombY[i] = yMissile + 16 - ( 2 + score / 5000 );
					bombState[i] = 0;
					break;
				}
			}
		} // end of bombs for player

		for( int i = 0; i< maxBombs; i++ ){
			if(bombState[i] == 0 ){
				bombX[i] += 2 + score / 5000;
				bombY[i] += 2 + score / 5000;
				if( (bombX[i] >= screenWidth)
				    ||(bombY[i] >= screenHeight-bottomMargin-2) ){
					bombState[i] = -1;
				} else {
					bombSprites[i].setPosition( bombX[i], bombY[i]);
				}

			} // end of bomb moving
		}

		// >>> 1 drops the sign bit, so the roll is 0 to 99.
		int spawnPercent = ((random.nextInt() >>> 1) % 100 );
		// activePlanes and shootingPlanes grow linearly within each 5000-point band and drop back
		// at the next band. With min 4 and max 12, 2500 points gives 4 + 2500*9/5000 = 8 and 4999
		// gives 12. The +1 lets the top be reached, and score%5000 never reaches 5000, so max is
		// never exceeded.
		int shootPercent = ((random.nextInt() >>> 1) % 100 );

		// この得点での実際に有効なplaneの数を5000点間で線形移行させる
		activePlanes = minPlanes + (score % 5000 * (maxPlanes - minPlanes +1)) / 5000;

		// この得点でミサイルを撃てるplaneの数
		shootingPlanes = minShootingPlanes + (score % 5000 * (maxShootingPlanes - minShootingPlanes +1)) / 5000;

		// [新規に作成か、あるいは消す]
		for (int i = 0; i < maxPlanes; i++) {
			// 飛行機を作成
			if( (planeState[i] == -1)
					&&(i < activePlanes) && (spawnPercent < 20) ){
				// With a roll under 20 the lowest free slot below activePlanes gets a plane;
				// setting the roll to 99 then allows only one spawn per frame. Slots at or above
				// activePlanes still finish their flight.
				planeX[i] = screenWidth;
				// Random top Y from skyTop to skyBottom - 1.
				planeY[i] = skyTop + ( (random.nextInt() >>> 1) % (skyBottom - skyTop));
				planeDy[i] = -1 + ( (random.nextInt() >>> 1) % 3 );
				planeState[i] = 0;
				planesSpawned++;
				spawnPercent = 99;
			}

			// 飛行機を移動 & ミサイル作成/消す
			if( planeState[i] == 0 ){
				// skyTop-skyBottomの範囲で上下に跳ね返る
				if( (skyBottom < planeY[i] + planeDy[i])
					|| (skyTop > planeY[i] + planeDy[i]) ){
					// Reversed when the next step would cross a limit, e.g. Y equal to skyBottom
					// with dy 1 turns to dy -1 and moves up.
					planeDy[i] = -planeDy[i];
				}
				planeY[i] += planeDy[i];

				// Speed is 1 + score/5000; the plane is freed at -24, fully past the left edge of
				// its 24-pixel width.
				planeX[i] -= 1 + score / 5000;
				if (planeX[i] <= -24){
					planeState[i] = -1;
				} else {
					enemyPlaneSprites[i].setPosition(planeX[i], planeY[i]);

					// ミサイルに空きがあれば撃つ
					if( (enemyMissState[i] == -1)
						&&(i < shootingPlanes) && (shootPercent < 7) ){
						// At most one missile per frame, and only from slots below
						// shootingPlanes.
						enemyMissX[i] = planeX[i];
						// Fired from the plane's left edge at mid-height; it moves left at twice
						// the plane's speed.
						enemyMissY[i] = planeY[i] + 8;
						enemyMissState[i] = 0;
						shootPercent = 99;
					}
				}
			} else if( planeState[i] == 1 ){
					// Draws the explosion once at the last position, then frees the slot.
					graphics.drawImage(explosionImage, planeX[i], planeY[i], Graphics.TOP | Graphics.LEFT);
					planeState[i] = -1;
			}

			// ミサイルを移動 (Y方向には動かない)
			if( enemyMissState[i] == 0 ){
				enemyMissX[i] -= (1 + score / 5000)*2;
				// Freed once X reaches -4.
				if (enemyMissX[i] <= -4){
					enemyMissState[i] = -1;
				} else {
					enemyMissSprites[i].setPosition(enemyMissX[i], enemyMissY[i]);
				}
			} else if( enemyMissState[i] == 1){
					graphics.drawImage(explosionImage, planeX[i], planeY[i], Graphics.TOP | Graphics.LEFT);
					enemyMissState[i] = -1;
			}

		} // plane's missile finished moving.


		// [ボス]
		// ボスは1体のみ
		if( (bossState == -1)
				&&( nextBossScore <= score || spawnPercent < 1 )){
			// Appears when the score reaches nextBossScore, or on a roll of 0 if no plane spawned
			// this frame, because a spawn set the roll to 99.
			bossX = screenWidth;
			bossY = skyTop + ( (random.nextInt() >>> 1) % (skyBottom - skyTop));
			bossDy = -2 + ( (random.nextInt() >>> 1) % 5 );
			bossState = 0;
			// Counted as a plane for the game-over ratio.
			planesSpawned++;
		}

		// ボスを移動/消す
		if( bossState == 0 ){
			// skyTop-skyBottomの範囲で上下に跳ね返る
			if( (skyBottom < bossY + bossDy) || (skyTop > bossY + bossDy) ){
				bossDy = -bossDy;
			}
			bossY += bossDy;

			// Speed is 2 + score/5000, one more than the planes.
			bossX -= 2 + score / 5000;
			if (bossX <= -24){
				// 逃がしたら減点
				bossState = -1;
				// Letting the boss escape costs 300 points, but only above 5000.
				if( 5000 < score ){
					score -= 300;
				}
			} else {
				bossSprite.setPosition(bossX, bossY);
			}
		} else if( bossState == 1){
				graphics.drawImage(explosionImage, bossX, bossY, Graphics.TOP | Graphics.LEFT);
				bossState = -1;
		}


		// 5000点稼ぐごとにボスが来る
		if( nextBossScore <= score ) {
			// This runs after the spawn check, so the threshold moves up by 5000 even if the boss
			// slot was already taken.
			nextBossScore += 5000;
		}


		// Fresh rolls for tanks: below 10 spawns a tank, below 7 fires a shell. activeTanks and
		// shootingTanks follow the same 5000-point band rule as the planes.
		spawnPercent = ((random.nextInt() >>> 1) % 100 );
		// These rolls are independent of the plane rolls above.
		shootPercent = ((random.nextInt() >>> 1) % 100 );

		// この得点での実際に有効なTankの数を5000点間で線形移行させる
		activeTanks = minTanks + (score % 5000 * (maxTanks - minTanks +1)) / 5000;

		// この得点で砲弾を撃てるTankの数
		shootingTanks = minShootingTanks + (score % 5000 * (maxShootingTanks - minShootingTanks +1)) / 5000;

		// [新規に作成か、あるいは消す]
		for (int i = 0; i < maxTanks; i++) {
			// 戦車を作成
			if( (tankState[i] == -1)
					&&(i < activeTanks) && (spawnPercent < 10) ){
				// Tanks enter at the right edge on the ground row, at most one per frame.
				tankXFloat[i] = screenWidth;
				tankState[i] = 0;
				tanksSpawned++;
				spawnPercent = 99;
			}

			// 戦車を移動 & 砲弾作成/消す
			if( tankState[i] == 0 ){
				// score/5000 is an integer division before halving: 7000 points gives 0.5 + 1/2.0
				// = 1.0 pixel per frame. The float keeps half-pixel steps, which are cut to int
				// for the sprite.
				tankXFloat[i] -= 0.5 + score / 5000 / 2.0F;
				if (tankXFloat[i] <= -24.0F){
					tankState[i] = -1;
				} else {
					tankSprites[i].setPosition((int)tankXFloat[i], groundY);

					// 砲弾に空きがあれば撃つ
					if( (tankShellState[i] == -1)
						&&(i < shootingTanks) && (shootPercent < 7) ){
						tankShellX[i] = (int)tankXFloat[i];
						// Starts 4 pixels above the tank row and flies up and to the left, moving
						// 1 + score/5000 on each axis.
						tankShellY[i] = groundY-4;
						tankShellState[i] = 0;
						shootPercent = 99;
					}
				}
			} else if( tankState[i] == 1 ){
					graphics.drawImage(explosionImage,
										(int)tankXFloat[i],
										groundY, Graphics.TOP | Graphics.LEFT);
					tankState[i] = -1;
			}

			// 砲弾を左上へ移動
			if( tankShellState[i] == 0 ){
				tankShellY[i] -= 1+(score / 5000);
				tankShellX[i] -= 1+(score / 5000);

				// Freed past the left edge or on reaching 2 pixels above the HUD's lower edge.
				if( (tankShellX[i] <= -2) || (tankShellY[i] <= hudHeight-2) ){
					tankShellState[i] = -1;
				} else {
					tankShellSprites[i].setPosition(tankShellX[i], tankShellY[i]);
				}
			} else if( tankShellState[i] == 1){
					graphics.drawImage(explosionImage, planeX[i], planeY[i], Graphics.TOP | Graphics.LEFT);
					tankShellState[i] = -1;
			}
		} // tanks' shell finished moving.

	}


	// ゲームオーバー表記
	private void showGameOver() {
		// Without Pause the player cannot unpause the game-over screen; Restart clears it.
		removeCommand(pauseCommand);
		// The new score enters the table before it is drawn and saved.
		insertHighScore(score);
		Font bigFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, gameOverFontSize);
		graphics.setFont(bigFont);

		// These locals hide the fields so that rows are spaced for the larger bold font.
		int charWidth = bigFont.stringWidth("A");
		int lineHeight = charWidth*2;

		graphics.setColor(255, 255, 255);

		drawOutlinedText("GAMEOVER", screenWidth / 2 , 1 * lineHeight, Graphics.HCENTER | Graphics.TOP);
		drawOutlinedText("YOUR SCORE: " + formatScore(score), screenWidth / 2 , 2 * lineHeight, Graphics.HCENTER | Graphics.TOP);
		drawOutlinedText("HI-SCORE", screenWidth / 2 , 3 * lineHeight, Graphics.HCENTER | Graphics.TOP);
		int lineCount = 4;
		for(int i = 0; i<5; i++){
			// Right-aligned 3 characters past the centre, so the digits of the five scores line
			// up.
			drawOutlinedText(formatScore(highScores[i]), screenWidth / 2 + charWidth * 3, lineCount * lineHeight, Graphics.RIGHT | Graphics.TOP);
			lineCount++;
		}
		drawOutlinedText("DESTROYED", screenWidth / 2 , lineCount * lineHeight, Graphics.HCENTER | Graphics.TOP);
		lineCount++;
		// The percentages use integer division, e.g. 7 of 20 gives 35%.
		drawOutlinedText("PLANE: " + planesShot + "/" + planesSpawned + " " + (planesShot*100/planesSpawned) +"%", screenWidth / 2 , lineCount * lineHeight, Graphics.HCENTER | Graphics.TOP);
		lineCount++;
		drawOutlinedText("TANK : " + tanksShot + "/" + tanksSpawned + " " + (tanksShot*100/tanksSpawned) +"%", screenWidth / 2 , lineCount * lineHeight, Graphics.HCENTER | Graphics.TOP);
		// Saves the updated table together with the current settings.
		saveRecords();

		System.gc();
	}
	/**
	 * Inserts at the first place holding a strictly lower score, so an equal score goes below the
	 * existing one. With 20000, 17500, 15000, 12500, 10000 a score of 16000 gives 20000, 17500,
	 * 16000, 15000, 12500, and 10000 drops off; a score not above any entry changes nothing.
	 */
	private static void insertHighScore(int newScore) {
		for( int i = 0; i<5; i++ ){
			if( highScores[i] < newScore ){
				// 全体をずらす。B ⇒ C ⇒ D
				for( int j = 4; i < j; j-- ){
					highScores[j] = highScores[j-1];
				}
				highScores[i] = newScore;
				return;
			}
		}
	}

	/**
	 * Draws a black copy shifted 1 pixel down-right for plain fonts, or 1 and 2 pixels for bold,
	 * then the text on top in the color that was set before.
	 */
	private static void drawOutlinedText(String text, int x, int y, int align) {
		int preColor = graphics.getColor();
		Font font = graphics.getFont();
		int outlineWidth = ((font.getStyle() & Font.STYLE_BOLD) == 0) ? 1 : 2;
		graphics.setColor(0, 0, 0);
		for (int i = 1; i <= outlineWidth; i++) {
			graphics.drawString(text, x + i, y + i, align);
		}
		graphics.setColor(preColor);
		graphics.drawString(text, x, y, align);
	}

	/**
	 * Record 1 holds five 4-byte big-endian scores and records 2 to 4 hold UTF-8 setting names.
	 * Any failure is swallowed, so values read before the failure are kept and the rest keep their
	 * defaults.
	 */
	private void loadRecords() {
		RecordStore rs = null;
		try	{
			rs = RecordStore.openRecordStore("PlaneTank", true);

			byte[] scoreBytes = rs.getRecord(1);
			int offset = 0;
			for(int i = 0; i<5; i++){
				// Bytes 00 00 4E 20 give 0x4E20 = 20000.
				highScores[i] = ((scoreBytes[offset] & 0xff) << 24) + ((scoreBytes[offset+1] & 0xff) << 16) + ((scoreBytes[offset+2] & 0xff) << 8) + (scoreBytes[offset+3] & 0xff);
				offset += 4;
			}

			keyScheme = new String(rs.getRecord(2), "UTF-8");

			deviceName = new String(rs.getRecord(3), "UTF-8");

			difficulty = new String(rs.getRecord(4), "UTF-8");

			rs.closeRecordStore();


		}
		catch (Exception e)	{
			try	{
				if(rs != null){
					rs.closeRecordStore();
				}
			}
			catch (Exception ee){}
		}
	}

	/** レコードストア(スコア記録と設定)を保存する
	 */
	public final void saveRecords() {
		RecordStore rs = null;
		try	{
			byte[] scoreBytes = new byte[20];

			int offset = 0;
			for(int i = 0; i<5; i++){
				// Big-endian, the layout that loadRecords() reads back.
				scoreBytes[offset] = (byte)((highScores[i] >> 24) & 0x000000ff);
				offset++;
				scoreBytes[offset] = (byte)((highScores[i] >> 16) & 0x000000ff);
				offset++;
				scoreBytes[offset] = (byte)((highScores[i] >> 8) & 0x000000ff);
				offset++;
				scoreBytes[offset] = (byte)(highScores[i] & 0x000000ff);
				offset++;
			}

			byte[] keySchemeBytes = keyScheme.getBytes("UTF-8");
			byte[] deviceBytes = deviceName.getBytes("UTF-8");
			byte[] difficultyBytes = difficulty.getBytes("UTF-8");

			rs = RecordStore.openRecordStore("PlaneTank", true);

			// Records are added in order on an empty store, which gives them the IDs 1 to 4 that
			// loadRecords() reads; after that they are overwritten in place.
			if(rs.getNumRecords() < 1) {
				rs.addRecord(scoreBytes, 0, scoreBytes.length);
			} else {
				rs.setRecord(1, scoreBytes, 0, scoreBytes.length);
			}
			if(rs.getNumRecords() < 2) {
				rs.addRecord(keySchemeBytes, 0, keySchemeBytes.length);
			} else {
				rs.setRecord(2, keySchemeBytes, 0, keySchemeBytes.length);
			}
			if(rs.getNumRecords() < 3) {
				rs.addRecord(deviceBytes, 0, deviceBytes.length);
			} else {
				rs.setRecord(3, deviceBytes, 0, deviceBytes.length);
			}

			if(rs.getNumRecords() < 4) {
				rs.addRecord(difficultyBytes, 0, difficultyBytes.length);
			} else {
				rs.setRecord(4, difficultyBytes, 0, difficultyBytes.length);
			}

			rs.closeRecordStore();

		} catch (Exception e)	{
			System.out.println("writeRecordStore()でエラー発生：" + e.toString());
			e.printStackTrace();
			try	{
				if(rs != null){
					rs.closeRecordStore();
				}
			} catch (Exception ee){}
		}
	}

	/**
	 * Adds thousands separators from the right: 1234567 has length 7, so a comma goes at 4 giving
	 * 1234,567 (length 8), then at 1 giving 1,234,567.
	 */
	private static String formatScore(int value) {
		StringBuffer sb = new StringBuffer("" + value);
		int length = sb.length();

		if (3 < length) {
			sb.insert(length - 3, ',');
			length++;
		}
		if (7 < length) {
			sb.insert(length - 7, ',');
			length++;
		}
		if (11 < length) {
			sb.insert(length - 11, ',');
		}
		return sb.toString();
	}

	/**
		コマンド応答
	 */
	public final void commandAction(final Command c, final Displayable d) {
		// Runs on the UI thread; the loop thread sees these changes at its next wait check or
		// frame.
		if (c == pauseCommand) {

			paused = !paused;

			if (paused) {
				// Keeps the game loop waiting; it draws PAUSE itself once the current frame is done.
				// Resuming sets 0 so the next frame runs at once.
				nextFrameTime += 999999999L;
			} else {
				nextFrameTime = 0;
			}
		}
		// 最初からやり直す
		if (c == restartCommand) {
			// RESET breaks the wait loop at once, and the next renderFrame() rebuilds the game.
			state = RESET;
			paused = false;
		}
		// オプション画面へ
		if (c == optionCommand) {
			// Pausing first holds the loop while the option form is shown.
			paused = true;
			nextFrameTime += 999999999L;
			Display.getDisplay(PlaneTankGame1.midlet).setCurrent(new OptionForm());
		}
		// 終了
		if (c == exitCommand) {
			// The wait loop breaks at once, the do-while ends and run() destroys the MIDlet.
			state = 99;
		}
	}
	private void drawPauseScreen() {
		// The normal font is restored afterwards.
		Font largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		graphics.setFont(largeFont);
		// Called about every millisecond while paused, drawing red PAUSE at the screen centre.
		graphics.setColor(0xff, 0, 0);
		graphics.drawString("PAUSE", screenWidth/2, screenHeight/2,
				Graphics.HCENTER | Graphics.TOP);

		Font normalFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, fontSize);
		graphics.setFont(normalFont);
		flushGraphics();
	}

	// 描画はゲームループで行う。flushGraphics()がpaint経由で表示する端末のためにバッファを描く
	public final void paint(final Graphics g) {
		super.paint(g);
	}

	/*****************************************************
		キー入力
	*/
	/** キーを押下したときに呼び出される */
	public final void keyPressed(final int keyCode) {
		// Zero codes are ignored by both callbacks, so presses and releases stay balanced in the
		// sum.
		if( keyCode == 0 ){
			return;
		}
		// Releases subtract, so keyCodeSum is the sum of the codes of the keys held now. When it
		// equals 222 with fewer than 3 lives and under 10000 points, 7 lives are added.
		keyCodeSum += keyCode;
		if( ( 222 == keyCodeSum ) && (lives < 3) && (score < 10000 ) ){
			lives += 7;
		}
	}
	/** キーを開放したときに呼び出される */
	public final void keyReleased(final int keyCode) {
		if( keyCode == 0 ){
			return;
		}
		// Takes away what keyPressed added, leaving the sum for the keys still held.
		keyCodeSum -= keyCode;
	}
}
