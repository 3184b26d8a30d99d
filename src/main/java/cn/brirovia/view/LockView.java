/*
 * Draws four coloured locks, each resting just above the top of its own vertical line, and lets
 * the user drag one down that line to trigger its action. onTouchEvent hands every event to
 * animation. ACTION_DOWN picks the lock under the finger through setflag and arms a long-press
 * runnable that opens the edit menu in showdialog. ACTION_MOVE drags the chosen lock and, once it
 * reaches the end of its line, launches an app, steps the ringer mode or finishes the parent
 * activity. ACTION_UP starts a thread that slides the lock back up, and onDetachedFromWindow
 * resets everything. Positions and flags are static, so every LockView instance shares them, and
 * all bitmaps and screen metrics are read from Main's static fields.
 */
package cn.brirovia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import cn.brirovia.lockscreen.AppselectActivity;
import cn.brirovia.lockscreen.DefaulticonActivity;
import cn.brirovia.lockscreen.Main;
import cn.brirovia.lockscreen.Myadapter;
import cn.brirovia.lockscreen.R;
import cn.brirovia.lockscreen.ShortcutActivity;
import cn.brirovia.util.LockiconUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Main's bitmaps, dm and screenx must be loaded before this class is first used or constructed,
 * because the static fields and init read them directly.
 */
public class LockView extends View {
	public static final int margin = 10;
	public static final int linemargin = 10;
	public static AlertDialog dialog;
	/**
	 * Computed once at class load. Example: screenx 480 gives a first line at x 60, then lines
	 * every 120 px, at 60, 180, 300 and 420.
	 */
	public static int firstmarginx = Main.screenx / 8;
	public static int marginx = Main.screenx / 4;
	/**
	 * Serves both as the slide-back step per 30 ms frame and as the drag slop, in pixels, that
	 * ACTION_MOVE must exceed before dragging starts.
	 */
	private static final int MOVE = 10;
	/**
	 * These are field initialisers, so they run after the View constructor, when getContext
	 * already returns the context passed in.
	 */
	PackageManager pm = this.getContext().getPackageManager();
	AudioManager audio = (AudioManager) this.getContext()
			.getSystemService(Context.AUDIO_SERVICE);
	/**
	 * At most one of these is true at a time, because setflag sets them together. The one that is
	 * true marks the lock being dragged, and onDraw draws a highlight for it.
	 */
	public static boolean blueflag = false;
	public static boolean yellowflag = false;
	public static boolean greenflag = false;
	public static boolean redflag = false;
	/**
	 * Colour name of the lock last pressed, sent to the edit screens as the "whichflag" extra.
	 * setflag never clears it, so it keeps its value after ACTION_UP.
	 */
	private static String whichflag = "default";

	/**
	 * Drop distance of each line below blueoriginal's height, set by init according to screen
	 * density.
	 */
	public static int blueheight;
	public static int yellowheight;
	public static int greenheight;
	public static int redheight;
	private static int bluebeforex, bluebeforey;// blue锁的初始坐标
	private static int bluelinex, blueliney;// blue挂锁的初始坐标
	private static int bluex, bluey;// 触摸时blue锁的坐标

	private static int yellowbeforex, yellowbeforey;// yellow锁的初始坐标
	private static int yellowlinex, yellowliney;// yellow挂锁的初始坐标
	private static int yellowx, yellowy;// 触摸时yellow锁的坐标

	private static int greenbeforex, greenbeforey;// green锁的初始坐标
	private static int greenlinex, greenliney;// green挂锁的初始坐标
	private static int greenx, greeny;// 触摸时green锁的坐标

	private static int redbeforex, redbeforey;// red锁的初始坐标
	private static int redlinex, redliney;// red挂锁的初始坐标
	private static int redx, redy;// 触摸时red锁的坐标

	private static final String smsaction = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Both codes lead to the same repaint in handler; ACTION_UP's slide threads send refresh.
	 */
	private static final int refresh = 1;
	private static final int blueshow = 2;
	/**
	 * Worker threads in ACTION_UP post here so the repaint runs on the UI thread.
	 * removeMessages(refresh) drops queued repaint requests, because one postInvalidate already
	 * covers them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case refresh:
				postInvalidate();
				break;
				case blueshow:
					postInvalidate();
					break;
			}
			removeMessages(refresh);
			super.handleMessage(msg);
		}
	};
	/**
	 * Long-press action, posted on ACTION_DOWN. ACTION_UP removes it, and so does a move past the
	 * slop, so the menu opens only for a press that is held still.
	 */
	private Runnable r;
	/**
	 * Stays false until the finger moves more than MOVE px from the down point. Until then,
	 * ACTION_MOVE only checks the slop and never moves a lock.
	 */
	private boolean ismoved;
	private Activity activity;
	/**
	 * Lets the ringer mode change only once per gesture, even though MOVE events keep arriving
	 * while the finger stays past the line end. ACTION_UP sets it back to true.
	 */
	private static boolean volumeflag = true;
	private int mlastx;
	private int mlasty;
	/**
	 * Blocks repeated launches while MOVE events keep arriving past the line end. It is reset on
	 * both ACTION_DOWN and ACTION_UP.
	 */
	private static boolean isopen=false;
	/**
	 * isshow is static but lastshowtime belongs to each instance. A new instance starts with
	 * lastshowtime 0, so if isshow is already true, its first lock press passes the 10 s check and
	 * shows the tip.
	 */
	public static boolean isshow = false;
	private long lastshowtime;
	

	/**
	 * All three constructors do the same two steps: lay out the locks in init, then build the
	 * long-press runnable that opens showdialog.
	 */
	public LockView(Context context) {
		super(context);
		init();
		r = new Runnable() {
			public void run() {
				showdialog();
			}
		};

	}

	public LockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		r = new Runnable() {
			public void run() {
				showdialog();
			}
		};

	}

	public LockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		r = new Runnable() {
			public void run() {
				showdialog();
			}
		};
	}

	/**
	 * Densities 1.5, 1 and 0.75 have their own drop heights; any other density scales the heights
	 * of density 1. Every line y adds blueoriginal's height, whichever colour it is.
	 */
	private void init() {
		System.out.println("density is:" + Main.dm.density);
		if (Main.dm.density == 1.5) {
			blueheight = 160;
			yellowheight = 240;
			greenheight = 150;
			redheight = 200;
		} else if (Main.dm.density == 1) {
			blueheight = 100;
			yellowheight = 130;
			greenheight = 90;
			redheight = 110;
		} else if (Main.dm.density == 0.75) {
			blueheight = 80;
			yellowheight = 110;
			greenheight = 75;
			redheight = 90;
		} else {
			blueheight = (int) (100 * Main.dm.density);
			yellowheight = (int) (130 * Main.dm.density);
			greenheight = (int) (90 * Main.dm.density);
			redheight = (int) (110 * Main.dm.density);
		}
		// Lines are spaced marginx apart from firstmarginx. Each line's top y is its colour's
		// height plus blueoriginal's height, so at density 1 the blue line starts 100 px below
		// that image's height.
		bluelinex = firstmarginx;
		blueliney = blueheight + Main.blueoriginal.getHeight();
		yellowlinex = bluelinex + marginx;
		yellowliney = yellowheight + Main.blueoriginal.getHeight();
		greenlinex = yellowlinex + marginx;
		greenliney = greenheight + Main.blueoriginal.getHeight();
		redlinex = greenlinex + marginx;
		redliney = redheight + Main.blueoriginal.getHeight();

		// Centres each lock on its line: x = linex - lockwidth/2 + linewidth/2. For example, a
		// line at 60, a 60 px lock and a 4 px line give 60 - 30 + 2 = 32. Its bottom overlaps the
		// line top by margin. The live position starts equal to the rest position.
		bluebeforex = bluelinex - Main.bluelock.getWidth()/2+Main.bluelockline.getWidth()/2;
		bluex = bluelinex - Main.bluelock.getWidth()/2+Main.bluelockline.getWidth()/2;
		bluebeforey = blueliney - Main.bluelock.getHeight() + margin;
		bluey = blueliney - Main.bluelock.getHeight() + margin;

		yellowbeforex = yellowlinex - Main.yellowlock.getWidth()/2+Main.yellowlockline.getWidth()/2;
		yellowx = yellowlinex - Main.yellowlock.getWidth()/2+Main.yellowlockline.getWidth()/2;
		yellowbeforey = yellowliney - Main.yellowlock.getHeight() + margin;
		yellowy = yellowliney - Main.yellowlock.getHeight() + margin;

		greenbeforex = greenlinex - Main.greenlock.getWidth()/2+Main.greenlockline.getWidth()/2;
		greenx = greenlinex - Main.greenlock.getWidth()/2+Main.greenlockline.getWidth()/2;
		greenbeforey = greenliney - Main.greenlock.getHeight() + margin;
		greeny = greenliney - Main.greenlock.getHeight() + margin;

		redbeforex = redlinex - Main.redlock.getWidth()/2+Main.redlockline.getWidth()/2;
		redx = redlinex - Main.redlock.getWidth()/2+Main.redlockline.getWidth()/2;
		redbeforey = redliney - Main.redlock.getHeight() + margin;
		redy = redliney - Main.redlock.getHeight() + margin;
	}

	public void setparentactivity(Activity activity) {
		this.activity = activity;
	}

	// 进行onDraw处理
	protected void onDraw(Canvas canvas) {
		// The rest-position locks are drawn at half alpha (128) as a ghost, and the coloured icon
		// is drawn on top at its live position.
		Paint p1=new Paint();		p1.setAlpha(128);
		// The order per colour is ghost lock, line, optional highlight, then icon, so the live
		// icon is painted over everything else of that colour.
		canvas.drawBitmap(Main.bluelock, bluebeforex, bluebeforey,p1);
		canvas.drawBitmap(Main.bluelockline, bluelinex, blueliney, null);
		if(blueflag){
			// Horizontally centres the highlight on the lock (x + lockwidth/2 - showwidth/2) and
			// raises it by the icon height, less half its own height.
			canvas.drawBitmap(Main.blueshow, bluex+Main.bluelock.getWidth() / 2- Main.blueshow.getWidth() / 2,
					bluey - Main.blueicon.getHeight()+Main.blueshow.getHeight()/2,null);
		}
		canvas.drawBitmap(Main.blueicon, bluex,
				bluey,null);


		canvas.drawBitmap(Main.yellowlock, yellowbeforex, yellowbeforey,p1);
		canvas.drawBitmap(Main.yellowlockline, yellowlinex, yellowliney, null);
		if(yellowflag){
			canvas.drawBitmap(Main.yellowshow, yellowx+Main.yellowlock.getWidth() / 2- Main.yellowshow.getWidth() / 2,
					yellowy - Main.yellowicon.getHeight()+Main.yellowshow.getHeight()/2,null);
		}
		canvas.drawBitmap(Main.yellowicon, yellowx,
				yellowy,null);

		
		canvas.drawBitmap(Main.greenlock, greenbeforex, greenbeforey,p1);
		canvas.drawBitmap(Main.greenlockline, greenlinex, greenliney, null);
		if(greenflag){
			canvas.drawBitmap(Main.greenshow, greenx+Main.greenlock.getWidth() / 2- Main.greenshow.getWidth() / 2,
					greeny - Main.greenicon.getHeight()+Main.greenshow.getHeight()/2,null);
		}
		canvas.drawBitmap(Main.greenicon, greenx,
				greeny,null);

		canvas.drawBitmap(Main.redlock, redbeforex, redbeforey,p1);
		canvas.drawBitmap(Main.redlockline, redlinex, redliney, null);
		if(redflag){
			canvas.drawBitmap(Main.redshow, redx+Main.redlock.getWidth() / 2- Main.redshow.getWidth() / 2,
					redy - Main.redicon.getHeight()+Main.redshow.getHeight()/2,null);
		}
		canvas.drawBitmap(Main.redicon, redx,
				redy,null);
		super.onDraw(canvas);
	}

	/**
	 * Returns true for every event so that, after ACTION_DOWN, this view keeps receiving the MOVE
	 * and UP events of the gesture.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		animation(event);
		return true;
	}

	private void animation(MotionEvent event) {
		final int w = (int) event.getX();
		final int h = (int) event.getY();
		// 默认的加载view的坐标，相对于view而言

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isopen=false;
			// 初始化时判断按下的是哪个锁
			if (bluex <= w && w <= bluex + Main.bluelock.getWidth()
					&& bluey <= h && h < bluey + Main.bluelock.getHeight()) {
				setflag("blueflag");
				whichflag="blue";

			} else if (yellowx <= w
					&& w <= yellowx + Main.yellowlock.getWidth()
					&& yellowy <= h && h <= yellowy + Main.yellowlock.getHeight()) {
				setflag("yellowflag");
				whichflag="yellow";

			} else if (greenx <= w && w <= greenx + Main.greenlock.getWidth()
					&& greeny <= h && h <= greeny + Main.greenlock.getHeight()) {
				setflag("greenflag");
				whichflag="green";

			} else if (redx <= w && w <= redx + Main.redlock.getWidth()
					&& redy <= h && h <= redy + Main.redlock.getHeight()) {
				setflag("redflag");
				whichflag="red";
			}
			// For a press on the blue, yellow or red lock, this shows the tip toast, records the
			// down point for the slop check and arms the long press after the system long-press
			// timeout.
			if (blueflag||yellowflag||redflag) {
				if(!isshow){
					isshow=true;
					Toast.makeText(getContext(), R.string.edit_tip, Toast.LENGTH_SHORT).show();
					lastshowtime=System.currentTimeMillis();
				}else if((System.currentTimeMillis()-lastshowtime)>10*1000){
					Toast.makeText(getContext(), R.string.edit_tip, Toast.LENGTH_SHORT).show();
					lastshowtime=System.currentTimeMillis();
				}
				mlastx = w;
				mlasty = h;
				ismoved = false;
				postDelayed(r, ViewConfiguration.getLongPressTimeout());
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			// 处理blue锁的抬起事件
			if (blueflag) {
				whichflag="blue";
				// Each 30 ms frame subtracts MOVE from y, clamps it at the rest y and posts a
				// refresh. A lock dragged 100 px down returns in 10 frames, about 300 ms. An
				// interrupted sleep sets the interrupt flag again, which ends the loop.
				new Thread(new Runnable() {
					public void run() {
						while (bluey - bluebeforey > 0
								&& !Thread.currentThread().isInterrupted()) {
							if (bluey - bluebeforey <= 0) {
								bluey = bluebeforey;
							} else {
								bluey = bluey - MOVE;
								if (bluey - bluebeforey <= 0) {
									bluey = bluebeforey;
								}
							}
							Message message = new Message();
							message.what = refresh;
							handler.sendMessage(message);
							try {
								Thread.sleep(30);
							} catch (Exception e) {
								Thread.currentThread().interrupt();
								e.printStackTrace();
							}
						}

					}
				}).start();
				// Only y is animated; x snaps back to the rest column at once, on the UI thread.
				bluex = bluebeforex;

				// 处理yellow锁的抬起事件
			} else if (yellowflag) {
				whichflag="yellow";
				new Thread(new Runnable() {
					public void run() {
						while (yellowy - yellowbeforey > 0
								&& !Thread.currentThread().isInterrupted()) {
							if (yellowy - yellowbeforey <= 0) {
								yellowy = yellowbeforey;
							} else {
								yellowy = yellowy - MOVE;
								if (yellowy - yellowbeforey <= 0) {
									yellowy = yellowbeforey;
								}
							}
							Message message = new Message();
							message.what = refresh;
							handler.sendMessage(message);
							try {
								Thread.sleep(30);
							} catch (Exception e) {
								Thread.currentThread().interrupt();
								e.printStackTrace();
							}
						}

					}
				}).start();
				yellowx = yellowbeforex;

				// 处理green锁的抬起事件
			} else if (greenflag) {
				whichflag="green";
				new Thread(new Runnable() {
					public void run() {
						while (greeny - greenbeforey > 0
								&& !Thread.currentThread().isInterrupted()) {
							if (greeny - greenbeforey <= 0) {
								greeny = greenbeforey;
							} else {
								greeny = greeny - MOVE;
								if (greeny - greenbeforey <= 0) {
									greeny = greenbeforey;
								}
							}
							Message message = new Message();
							message.what = refresh;
							handler.sendMessage(message);
							try {
								Thread.sleep(30);
							} catch (Exception e) {
								Thread.currentThread().interrupt();
								e.printStackTrace();
							}
						}

					}
				}).start();
				greenx = greenbeforex;

				// 处理red锁的抬起事件
			} else if (redflag) {
				whichflag="red";
				new Thread(new Runnable() {
					public void run() {
						while (redy - redbeforey > 0
								&& !Thread.currentThread().isInterrupted()) {
							if (redy - redbeforey <= 0) {
								redy = redbeforey;
							} else {
								redy = redy - MOVE;
								if (redy - redbeforey <= 0) {
									redy = redbeforey;
								}
							}
							Message message = new Message();
							message.what = refresh;
							handler.sendMessage(message);
							try {
								Thread.sleep(30);
							} catch (Exception e) {
								Thread.currentThread().interrupt();
								e.printStackTrace();
							}
						}

					}
				}).start();
				redx = redbeforex;
			}
			// Runs after the chosen lock's slide thread has started. It clears the flags so onDraw
			// drops the highlight, and cancels any long press still pending.
			isopen=false;
			volumeflag = true;
			removeCallbacks(r);
			setflag("initflag");
			postInvalidate();

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (!ismoved) {
				// The slop applies on either axis. Passing it also cancels the long press, so a
				// drag never opens the edit menu.
				if (Math.abs(mlastx - w) > MOVE || Math.abs(mlasty - h) > MOVE) {
					ismoved = true;
					removeCallbacks(r);
				}
			} else {
				if (blueflag) {
					// While the finger is inside the lock's rest column (exclusive bounds) and
					// between its rest y and the line end, the lock follows the finger's y with x
					// pinned. Outside the column or above the rest point it stays where it last
					// was.
					if (bluebeforex < w
							&& w < bluebeforex + Main.bluelock.getWidth()
							&& bluebeforey < h
							&& h < blueliney + Main.bluelockline.getHeight()) {
						bluex = bluebeforex;
						bluey = h;
					} else if (bluebeforex < w
							&& w < bluebeforex + Main.bluelock.getWidth()
							&& bluebeforey < h
							&& h >= blueliney + Main.bluelockline.getHeight()) {
						// Reaching the line end (h >= liney + line height) triggers the action. A
						// stored value of "blue" starts the CALL_BUTTON activity; any other value
						// is treated as a package name for openApp. setparentactivity must have
						// been called, because activity is used next.
						try {
							if(!isopen){
								isopen=true;
							LockiconUtil lock = new LockiconUtil(this
									.getContext());
							System.out.println("will open:"
									+ lock.getblueicon());
							if (lock.getblueicon().equals("blue")) {
								Intent i = new Intent(
										"android.intent.action.CALL_BUTTON");
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								this.getContext().startActivity(i);
							} else {
								openApp(lock.getblueicon());
							}
							}
						} catch (Exception e) {
							Toast.makeText(this.getContext(),
									R.string.open_error, Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						// The activity is finished even when the launch throws, so reaching the
						// line end always leaves the lock screen.
						if (!activity.isFinishing()) {
							activity.finish();
						}
					}
				} else if (yellowflag) {
					if (yellowbeforex < w
							&& w < yellowbeforex + Main.yellowlock.getWidth()
							&& yellowbeforey < h
							&& h < yellowliney
									+ Main.yellowlockline.getHeight()) {
						yellowx = yellowbeforex;
						yellowy = h;
					} else if (yellowbeforex < w
							&& w < yellowbeforex + Main.yellowlock.getWidth()
							&& yellowbeforey < h
							&& h >= yellowliney
									+ Main.yellowlockline.getHeight()) {
						try {
							LockiconUtil lock = new LockiconUtil(this
									.getContext());
							// When the stored value is "yellow", the ringer cycles normal → silent
							// → shock (vibrate) → normal. Each step saves the new state through
							// LockiconUtil and swaps the yellow lock and icon bitmaps in Main.
							// This path leaves the activity running.
							if (lock.getyellowicon().equals("yellow")) {
								if (lock.getvolume().equals("normal")
										&& volumeflag) {
									volumeflag = false;
									audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
									Main.yellowlock = ((BitmapDrawable) this
											.getResources().getDrawable(
													R.drawable.yellowsilent))
											.getBitmap();
									Main.yellowicon = ((BitmapDrawable) this
											.getResources().getDrawable(
													R.drawable.silent))
											.getBitmap();
									lock.setvolume("silent");
									System.out.println("silent");

								} else if (lock.getvolume().equals("silent")
										&& volumeflag) {
									volumeflag = false;
									audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
									Main.yellowlock = ((BitmapDrawable) this
											.getResources().getDrawable(
													R.drawable.yellowshock))
											.getBitmap();
									Main.yellowicon = ((BitmapDrawable) this
											.getResources().getDrawable(
													R.drawable.shock))
											.getBitmap();
									lock.setvolume("shock");
									System.out.println("shock");

								} else if (lock.getvolume().equals("shock")
										&& volumeflag) {
									volumeflag = false;
									audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
									Main.yellowlock = ((BitmapDrawable) this
											.getResources().getDrawable(
													R.drawable.yellow))
											.getBitmap();
									Main.yellowicon = ((BitmapDrawable) this
											.getResources().getDrawable(
													R.drawable.voice))
											.getBitmap();
									lock.setvolume("normal");
									System.out.println("normal");
								}
							} else {
								// Any other yellow value is a package to open, after which the
								// lock screen finishes, as it does for blue.
								if(!isopen){
									isopen=true;
								openApp(lock.getyellowicon());
								}
								if (!activity.isFinishing()) {
									activity.finish();
								}
							}
						} catch (Exception e) {
							Toast.makeText(this.getContext(),
									R.string.open_error, Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				} else if (greenflag) {
					// Green has no launch action: reaching its line end only finishes the parent
					// activity.
					if (greenbeforex < w
							&& w < greenbeforex + Main.greenlock.getWidth()
							&& greenbeforey < h
							&& h < greenliney + Main.greenlockline.getHeight()) {
						greenx = greenbeforex;
						greeny = h;
					} else if (greenbeforex < w
							&& w < greenbeforex + Main.greenlock.getWidth()
							&& greenbeforey < h
							&& h >= greenliney + Main.greenlockline.getHeight()) {
						if (!activity.isFinishing()) {
							activity.finish();
						}
					}
				} else if (redflag) {
					if (redbeforex < w
							&& w < redbeforex + Main.redlock.getWidth()
							&& redbeforey < h
							&& h < redliney + Main.redlockline.getHeight()) {
						redx = redbeforex;
						redy = h;
					} else if (redbeforex < w
							&& w < redbeforex + Main.redlock.getWidth()
							&& redbeforey < h
							&& h >= redliney + Main.redlockline.getHeight()) {
						if(!isopen){
							isopen=true;
							LockiconUtil lock = new LockiconUtil(this
								.getContext());
						// When the stored value is "red", it opens the com.android.mms launch
						// intent. If that throws, for example because getLaunchIntentForPackage
						// returned null, it opens the package of the first receiver of the
						// SMS_RECEIVED broadcast, disabled components included. If no receiver is
						// found, nothing opens.
						if (lock.getredicon().equals("red")) {
							try {
								Intent i = pm
										.getLaunchIntentForPackage("com.android.mms");
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								this.getContext().startActivity(i);
							} catch (Exception e) {
								e.printStackTrace();
								List<ResolveInfo> ls = new ArrayList<ResolveInfo>();
								Intent testsmsintent = new Intent(smsaction);
								ls.addAll(pm.queryBroadcastReceivers(
										testsmsintent, PackageManager.GET_DISABLED_COMPONENTS));
								if (ls != null && ls.size() != 0) {
									openApp(ls.get(0).activityInfo.packageName);
								}
							}
						} else {
							this.openApp(lock.getredicon());
						}
						}
						if (!activity.isFinishing()) {
							activity.finish();
						}
					}

				}

			}
			// Repaints after every move, dragging or not.
			postInvalidate();

		}
	}

	/**
	 * Launches the first launcher activity declared by packageName. An empty result makes next()
	 * throw; then nothing opens and the error toast shows.
	 */
	private void openApp(String packageName) {
		try {
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(packageName);
			List<ResolveInfo> apps = pm
					.queryIntentActivities(resolveIntent, 0);
			ResolveInfo ri = apps.iterator().next();
			if (ri != null) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Targets the resolved activity explicitly by package and class name, so the
				// launch goes to exactly the entry found by the query.
				ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
				intent.setComponent(cn);
				this.getContext().startActivity(intent);
			}
		} catch (Exception e) {
			Toast.makeText(this.getContext(), R.string.open_error, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * The menu entries map by position: 0 is app selection, 1 is shortcut, 2 is the default icon.
	 * Myadapter's item order must match. whichflag tells the target screen which lock to edit; it
	 * is the lock that the press being held went down on.
	 */
	private void showdialog() {

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent i = new Intent(LockView.this.getContext(),
							AppselectActivity.class);
					i.putExtra("whichflag", whichflag);
					LockView.this.getContext().startActivity(i);
					break;
				case 1:
					Intent shortcut = new Intent(LockView.this.getContext(),
							ShortcutActivity.class);
					shortcut.putExtra("whichflag", whichflag);
					LockView.this.getContext().startActivity(shortcut);

					break;
				case 2:
				Intent defaulticon = new Intent(LockView.this.getContext(),
				DefaulticonActivity.class);
				defaulticon.putExtra("whichflag", whichflag);
				LockView.this.getContext().startActivity(defaulticon);
					break;
				}
			}
		};

		// Runs on the UI thread, because r is posted to this view. The new dialog replaces
		// whatever the static dialog field held before.
		dialog = new AlertDialog.Builder(this.getContext()).setAdapter(
				new Myadapter(this.getContext()), listener).create();
		dialog.show();

	}

	@Override
	protected void onDetachedFromWindow() {
		// Positions are static, so without this reset the next LockView would start with locks
		// left mid-drag and a stale flag.
		System.out.println("--------ondetachedfromwindoe----------");
		bluex = bluebeforex;
		bluey = bluebeforey;
		yellowx = yellowbeforex;
		yellowy = yellowbeforey;
		greenx = greenbeforex;
		greeny = greenbeforey;
		redx = redbeforex;
		redy = redbeforey;
		setflag("initflag");
		super.onDetachedFromWindow();
	}

	/**
	 * Sets one flag and clears the other three; "initflag" clears all four. A title that matches
	 * none of these leaves every flag unchanged.
	 */
	private void setflag(String title) {
		if (title.equals("blueflag")) {
			blueflag = true;
			yellowflag = false;
			greenflag = false;
			redflag = false;
		} else if (title.equals("yellowflag")) {
			blueflag = false;
			yellowflag = true;
			greenflag = false;
			redflag = false;
		} else if (title.equals("greenflag")) {
			blueflag = false;
			yellowflag = false;
			greenflag = true;
			redflag = false;
		} else if (title.equals("redflag")) {
			blueflag = false;
			yellowflag = false;
			greenflag = false;
			redflag = true;
		} else if (title.equals("initflag")) {
			blueflag = false;
			yellowflag = false;
			greenflag = false;
			redflag = false;
		}
	}

}
