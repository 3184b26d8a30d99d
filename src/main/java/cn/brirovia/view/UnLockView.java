/*
 * Draws four coloured columns, each a translucent lock bitmap, a line bitmap below it and a
 * draggable icon, and turns dragging an icon past the bottom of its line into an action. init lays
 * out every position from the screen width, the density and the bitmaps held statically in Lock.
 * onTouchEvent hands events to animation, which selects a column on press, moves its icon, fires
 * the column's action and, on release, starts a thread that slides the icon back while Handler
 * messages trigger redraws. Positions and flags are static and shared by all instances.
 * setparentactivity must run before any drag reaches a column's end, since those branches finish
 * that activity.
 */
package cn.brirovia.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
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
import android.widget.Toast;

import cn.brirovia.lockscreen.Lock;
import cn.brirovia.lockscreen.R;
import cn.brirovia.util.LockiconUtil;

import java.util.ArrayList;
import java.util.List;


public class UnLockView extends View {
	/**
	 * Message codes for the handler below; the return-animation threads send only refresh.
	 */
	private final static int refresh = 1;
	private final static int blueshow = 2;
	/**
	 * Pixels the icon climbs per 30 ms step when it slides back after release.
	 */
	public static final int margin = 10;
	/**
	 * The lock bitmap overlaps the top of its line bitmap by this many pixels.
	 */
	public static final int linemargin = 10;// icon下面占的位置
	/**
	 * Set by init from the display density; each line's top y is its height plus the height of
	 * Lock.blueoriginal.
	 */
	public static int redheight, yellowheight, blueheight, greenheight;
	/**
	 * Read from Lock.screenx once, when the class is loaded, so Lock.screenx must already hold the
	 * screen width by then.
	 */
	public static int firstmarginx = Lock.screenx / 8;// 第一个图标和边界的距离
	public static int marginx = Lock.screenx / 4;// 锁和锁之间的间距
	/**
	 * For each colour, beforex/beforey is the resting spot of lock and icon, x/y is where the icon
	 * is now, and linex/liney is the top-left of the line bitmap.
	 */
	private static int bluebeforey, bluex, bluey, bluelinex, blueliney,
	        bluebeforex;
	private static int yellowbeforey, yellowx, yellowy, yellowlinex,
	        yellowliney, yellowbeforex;
	private static int greenbeforey, greenx, greeny, greenlinex, greenliney,
	        greenbeforex;
	private static int redbeforey, redx, redy, redlinex, redliney, redbeforex;
	/**
	 * The selected column; setflag keeps at most one of these true, and release clears them all.
	 */
	public static boolean blueflag = false;
	public static boolean yellowflag = false;
	public static boolean greenflag = false;
	public static boolean redflag = false;
	public static boolean adflag = false;

	/**
	 * Set back to true on every release, so each new drag may change the ringer mode once.
	 */
	private static boolean volumeflag = true;//每次拖动只调节一次声音
	/**
	 * Keeps the repeated move events past a column's end from starting the same app more than
	 * once; it is cleared on press and on release.
	 */
	private static boolean isopen = false;
	private static final String smsaction = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Per instance, starting at 0, so a new view whose static isshow is already true shows the tip
	 * on its first touch: now minus 0 is far over 10000 ms.
	 */
	private long lastshowtime;
	public static boolean isshow = false;

	/**
	 * Field initialisers run after the View constructor and before init, so getContext() already
	 * holds a value here.
	 */
	PackageManager pm = this.getContext().getPackageManager();
	AudioManager audio = (AudioManager) this.getContext().getSystemService(
	        Context.AUDIO_SERVICE);
	/**
	 * The activity that is finished once a drag completes; set through setparentactivity.
	 */
	private Activity activity;

	/**
	 * Redraw requests from the return-animation threads arrive here. Clearing pending refresh
	 * messages after each redraw collapses a backlog into a single invalidate.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case refresh:
				UnLockView.this.postInvalidate();
				break;
			case blueshow:
				UnLockView.this.postInvalidate();
				break;
			}
			this.removeMessages(refresh);
			super.handleMessage(msg);
		}
	};

	public UnLockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public UnLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UnLockView(Context context) {
		super(context);
		init();
	}

	/**
	 * Densities 1.5, 1 and 0.75 have their own column heights; any other density scales the
	 * heights of density 1.
	 */
	private void init() {
		System.out.println("density is:" + Lock.dm.density);
		if (Lock.dm.density == 1.5) {
			blueheight = 210;
			yellowheight = 280;
			greenheight = 200;
			redheight = 240;
		} else if (Lock.dm.density == 1) {
			blueheight = 140;
			yellowheight = 180;
			greenheight = 130;
			redheight = 160;
		} else if (Lock.dm.density == 0.75) {
			blueheight = 100;
			yellowheight = 130;
			greenheight = 90;
			redheight = 100;
		} else {
			blueheight = (int) (140 * Lock.dm.density);
			yellowheight = (int) (180 * Lock.dm.density);
			greenheight = (int) (130 * Lock.dm.density);
			redheight = (int) (160 * Lock.dm.density);
		}
		// Lines start at screenx/8 and are screenx/4 apart, so on a 480 px screen they sit at x
		// 60, 180, 300 and 420, one per quarter.
		bluelinex = firstmarginx;
		// All four lines use the height of Lock.blueoriginal as the offset under the column
		// height.
		blueliney = blueheight + Lock.blueoriginal.getHeight(); // 背景为基底
		yellowlinex = bluelinex + marginx;
		yellowliney = yellowheight + Lock.blueoriginal.getHeight();
		greenlinex = yellowlinex + marginx;
		greenliney = greenheight + Lock.blueoriginal.getHeight();
		redlinex = greenlinex + marginx;
		redliney = redheight + Lock.blueoriginal.getHeight();

		bluebeforex = bluelinex - Lock.bluelock.getWidth() / 2
		        + Lock.bluelockline.getWidth() / 2;

		bluex = bluelinex - Lock.bluelock.getWidth() / 2
		        + Lock.bluelockline.getWidth() / 2;
		// The lock's bottom sits linemargin pixels below the line's top. Resting and current
		// positions start out equal.
		bluebeforey = blueliney - Lock.bluelock.getHeight()
		        + linemargin;
		bluey = blueliney - Lock.bluelock.getHeight() + linemargin;

		yellowbeforex = yellowlinex - Lock.yellowlock.getWidth() / 2
		        + Lock.yellowlockline.getWidth() / 2;
		yellowx = yellowlinex - Lock.yellowlock.getWidth() / 2
		        + Lock.yellowlockline.getWidth() / 2;
		yellowbeforey = yellowliney
		        - Lock.yellowlock.getHeight() + linemargin;
		yellowy = yellowliney - Lock.yellowlock.getHeight() + linemargin;

		greenbeforex = greenlinex - Lock.greenlock.getWidth() / 2
		        + Lock.greenlockline.getWidth() / 2;
		greenx = greenlinex - Lock.greenlock.getWidth() / 2
		        + Lock.greenlockline.getWidth() / 2;
		greenbeforey = greenliney - Lock.greenlock.getHeight()
		        + linemargin;
		greeny = greenliney - Lock.greenlock.getHeight() + linemargin;

		redbeforex = redlinex - Lock.redlock.getWidth() / 2
		        + Lock.redlockline.getWidth() / 2;
		redx = redlinex - Lock.redlock.getWidth() / 2
		        + Lock.redlockline.getWidth() / 2;
		redbeforey = redliney - Lock.redlock.getHeight()
		        + linemargin;
		redy = redliney - Lock.redlock.getHeight() + linemargin;

	}
	public void setparentactivity(Activity activity)
	{
		this.activity=activity;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Alpha 128 applies only to the lock bitmaps, which draw at their resting spots as a
		// translucent outline of each icon's start.
		Paint p = new Paint();
		p.setAlpha(128);
		// 显示锁
		canvas.drawBitmap(Lock.bluelock, bluebeforex, bluebeforey, p);
		// Per column the order is lock, line, the selection highlight, then the icon, so the
		// moving icon is always painted on top.
		canvas.drawBitmap(Lock.bluelockline, bluelinex, blueliney, null);
		if (blueflag) {
			// The highlight is centred on the icon's current x, and its y is the icon top minus
			// the icon height plus half the highlight height.
			canvas.drawBitmap(
			        Lock.blueshow,
			        bluex + Lock.bluelock.getWidth() / 2 - Lock.blueshow.getWidth()
			                / 2,
			        bluey - Lock.blueicon.getHeight() + Lock.blueshow.getHeight() / 2,
			        null);
		}
		canvas.drawBitmap(Lock.blueicon, bluex, bluey, null);

		canvas.drawBitmap(Lock.yellowlock, yellowbeforex, yellowbeforey, p);
		canvas.drawBitmap(Lock.yellowlockline, yellowlinex, yellowliney, null);
		if (yellowflag) {
			canvas.drawBitmap(
			        Lock.yellowshow,
			        yellowx + Lock.yellowlock.getWidth() / 2 - Lock.yellowshow.getWidth()
			                / 2,
			        yellowy - Lock.yellowicon.getHeight() + Lock.yellowshow.getHeight()
			                / 2, null);
		}
		canvas.drawBitmap(Lock.yellowicon, yellowx, yellowy, null);

		canvas.drawBitmap(Lock.greenlock, greenbeforex, greenbeforey, p);
		canvas.drawBitmap(Lock.greenlockline, greenlinex, greenliney, null);
		if (greenflag) {
			canvas.drawBitmap(
			        Lock.greenshow,
			        greenx + Lock.greenlock.getWidth() / 2 - Lock.greenshow.getWidth()
			                / 2,
			        greeny - Lock.greenicon.getHeight() + Lock.greenshow.getHeight()
			                / 2, null);
		}
		canvas.drawBitmap(Lock.greenicon, greenx, greeny, null);

		canvas.drawBitmap(Lock.redlock, redbeforex, redbeforey, p);
		canvas.drawBitmap(Lock.redlockline, redlinex, redliney, null);
		if (redflag) {
			canvas.drawBitmap(
			        Lock.redshow,
			        redx + Lock.redlock.getWidth() / 2
			                - Lock.redshow.getWidth() / 2,
			        redy - Lock.redicon.getHeight()
			                + Lock.redshow.getHeight() / 2, null);
		}
		canvas.drawBitmap(Lock.redicon, redx, redy, null);

		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		animation(event);
		// Returning true for every event keeps the move and release events of a gesture coming to
		// this view.
		return true;
	}

	private void animation(MotionEvent event) {

		int w = (int) event.getX();
		int h = (int) event.getY();
		// A press only selects a column when it lands inside the icon's current rectangle, sized
		// by the lock bitmap; the first match wins, and a press elsewhere leaves the flags
		// unchanged.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isopen = false;
			// For blue the bottom edge is excluded, for the other colours it is included.
			if ((bluex <= w && w <= (bluex + Lock.bluelock.getWidth()) && bluey <= h
			        && h < bluey + Lock.bluelock.getHeight())) {
				setflag("blueflag");
			} else if (yellowx <= w
			        && w <= (yellowx + Lock.yellowlock.getWidth())
			        && yellowy <= h && h <= (yellowy + Lock.yellowlock.getHeight())) {
				setflag("yellowflag");
			} else if (greenx <= w
			        && w <= (greenx + Lock.greenlock.getWidth()) && greeny <= h
			        && h <= (greeny + Lock.greenlock.getHeight())) {
				setflag("greenflag");
			} else if (redx <= w && w <= (redx + Lock.redlock.getWidth())
			        && redy <= h && h <= (redy + Lock.redlock.getHeight())) {
				setflag("redflag");
			}
			// The tip toast is shown on the first selecting press in the process and after that at
			// most once every 10 seconds.
			if (blueflag ||  yellowflag
			        || greenflag || redflag) {
				if (!isshow) {
					// 第一次触碰，显示提示信息
					isshow = true;
					Toast.makeText(getContext(), R.string.lock_tip,
					        Toast.LENGTH_SHORT).show();
					lastshowtime = System.currentTimeMillis();
				} else { // 以后每隔10秒最多弹出一次
					long currenttime = System.currentTimeMillis();
					if (currenttime - lastshowtime > 10000L) {
						Toast.makeText(getContext(), R.string.lock_tip,
						        Toast.LENGTH_SHORT).show();
						lastshowtime = System.currentTimeMillis();
					}
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Only the selected column is animated back. Its x snaps back at once on this thread,
			// while the started thread moves y up in 10 px steps every 30 ms. For example, y 245
			// over a rest of 200 goes 235, 225, 215, 205, then clamps to 200 and stops after about
			// 150 ms.
			if (blueflag) {
				new Thread(new Runnable() {
					public void run() {
						while (bluey - bluebeforey > 0
						        && !Thread.currentThread().isInterrupted()) {
							if ((bluey - bluebeforey) <= 0) {
								bluey = bluebeforey;
							} else {
								bluey = bluey - margin;
								if ((bluey - bluebeforey) <= 0) {
									bluey = bluebeforey;
								}
							}

							Message message = new Message();
							message.what = refresh;
							// Each step sends a refresh to the handler, which redraws on the
							// thread the handler belongs to.
							handler.sendMessage(message);
							try {
								Thread.sleep(30);
							} catch (Exception e) {
								// Setting the interrupt flag again ends the while loop on its next
								// check.
								Thread.currentThread().interrupt();
								e.printStackTrace();
							}
						}
					}
				}).start();
				bluex = bluebeforex;
			} else if (yellowflag) {
				new Thread(new Runnable() {
					public void run() {
						while (yellowy - yellowbeforey > 0
						        && !Thread.currentThread().isInterrupted()) {
							if ((yellowy - yellowbeforey) <= 0) {
								yellowy = yellowbeforey;
							} else {
								yellowy = yellowy - margin;
								if ((yellowy - yellowbeforey) <= 0) {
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
			} else if (greenflag) {
				new Thread(new Runnable() {
					public void run() {
						while (greeny - greenbeforey > 0
						        && !Thread.currentThread().isInterrupted()) {
							if ((greeny - greenbeforey) <= 0) {
								greeny = greenbeforey;
							} else {
								greeny = greeny - margin;
								if ((greeny - greenbeforey) <= 0) {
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
			} else if (redflag) {
				new Thread(new Runnable() {
					public void run() {
						while (redy - redbeforey > 0
						        && !Thread.currentThread().isInterrupted()) {
							if ((redy - redbeforey) <= 0) {
								redy = redbeforey;
							} else {
								redy = redy - margin;
								if ((redy - redbeforey) <= 0) {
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
			// Flags are cleared right after the thread starts, so the highlight vanishes at once
			// while the icon is still sliding back.
			isopen = false;
			volumeflag = true;
			setflag("initflag");
			this.postInvalidate();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// During a drag the icon's x stays in its column and its top follows the finger's y,
			// but only while the finger stays within the lock's width, below the resting top and
			// above the line's bottom.
			if (blueflag) {
				//最靠边(标准位置边)
				if (bluebeforex < w&& w< (bluebeforex+Lock.bluelock.getWidth()) && bluebeforey < h&& h < blueliney
						+ Lock.bluelockline.getHeight()) {

					bluex = bluebeforex;
					bluey = h;

				} else if ((bluebeforex < w&& w< (bluebeforex+Lock.bluelock.getWidth()) && bluebeforey < h&& 
						h >= blueliney + Lock.bluelockline.getHeight())) {
					try {
						if (!isopen) {
							isopen=true;
							LockiconUtil lock = new LockiconUtil(
							        getContext());
							System.out.println("will open:"+lock.getblueicon());
							// "blue" as the stored value opens the system dialer through the
							// CALL_BUTTON action; any other value is taken as a package name.
							if (lock.getblueicon().equals("blue")) {
								Intent i = new Intent(
								        "android.intent.action.CALL_BUTTON");
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								this.getContext().startActivity(i); // 启动系统拨号程序
							} else {
								openApp(lock.getblueicon());
							}
						}

					} catch (Exception e) {
						Toast.makeText(getContext(), R.string.open_error,
						        Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					// The finish call is outside the try, so the activity finishes even when the
					// open failed. The isFinishing check stops the later move events from calling
					// finish again.
					if (!this.activity.isFinishing()) {
						activity.finish();
					}
				}
			} else if (yellowflag) {

				if (yellowbeforex< w&& w< (yellowbeforex+Lock.yellowlock.getWidth()) && yellowbeforey< h&& h < yellowliney
						+ Lock.yellowlockline.getHeight()) {
					yellowx = yellowbeforex;
					yellowy = h;
				} else if ((yellowbeforex < w&& w< (yellowbeforex+Lock.yellowlock.getWidth())&& yellowbeforey < h&& 
						h >= yellowliney + Lock.yellowlockline.getHeight())) {
					try {
						LockiconUtil lock = new LockiconUtil(getContext());

						// With "yellow" stored, completing the drag cycles the ringer mode normal
						// to silent, silent to vibrate ("shock") and back to normal, and swaps the
						// static lock and icon bitmaps to match; this branch does not finish the
						// activity.
						if (lock.getyellowicon().equals("yellow")) {
							// volumeflag makes each drag step the cycle once, even though move
							// events keep arriving past the end.
							if (lock.getvolume().equals("normal")&&volumeflag) {
								volumeflag=false;
								audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
								Lock.yellowlock= ((BitmapDrawable) getResources().getDrawable(R.drawable.yellowsilent)).getBitmap();
								Lock.yellowicon=	((BitmapDrawable) getResources().getDrawable(R.drawable.silent)).getBitmap();
								lock.setvolume("silent");
								System.out.println("silent");
							} else if (lock.getvolume().equals("silent")&&volumeflag) {
								volumeflag=false;
								audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
								Lock.yellowlock= ((BitmapDrawable) getResources().getDrawable(R.drawable.yellowshock)).getBitmap();
								Lock.yellowicon=	((BitmapDrawable) getResources().getDrawable(R.drawable.shock)).getBitmap();
								lock.setvolume("shock");
								System.out.println("shock");
							} else if(lock.getvolume().equals("shock")&&volumeflag) {
								volumeflag=false;
								audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
								Lock.yellowlock= ((BitmapDrawable) getResources().getDrawable(R.drawable.yellow)).getBitmap();
								Lock.yellowicon=	((BitmapDrawable) getResources().getDrawable(R.drawable.voice)).getBitmap();
								lock.setvolume("normal");
								System.out.println("normal");
							}
						} else {
							if (!isopen) {
								isopen=true;
								openApp(lock.getyellowicon());
							}
							if (!this.activity.isFinishing()) {
								this.activity.finish();
							}
						}

					} catch (Exception e) {
						Toast.makeText(getContext(), R.string.open_error,
						        Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

				}

			} else if (greenflag) {

				// Completing the green drag opens nothing and only finishes the activity.
				if (greenbeforex< w&& w < (greenbeforex+Lock.greenlock.getWidth())&& greenbeforey < h
				        && h < greenliney + Lock.greenlockline.getHeight()) {
					greenx = greenbeforex;
					greeny = h;
				} else if ((greenbeforex < w&& w< (greenbeforex+Lock.greenlock.getWidth())&& greenbeforey < h&& 
						h >= greenliney + Lock.greenlockline.getHeight())) {
					if (!this.activity.isFinishing()) {
						activity.finish();
					}
				}

			} else if (redflag) {

				if (redbeforex < w&& w< (redbeforex+Lock.redlock.getWidth())&& redbeforey < h
				        && h < redliney + Lock.redlockline.getHeight()) {
					redx = redbeforex;
					redy = h;
				} else if ((redbeforex < w&& w< (redbeforex+Lock.redlock.getWidth())&& redbeforey < h&& 
						h >= redliney + Lock.redlockline.getHeight())) {
					if (!isopen) {
						isopen=true;
						LockiconUtil lock = new LockiconUtil(getContext());
						// "red" as the stored value opens the messaging app.
						// getLaunchIntentForPackage returns null when that package has no launch
						// intent, so setFlags then throws and the catch takes over.
						if (lock.getredicon().equals("red")) {// 用户没设图标
							try {
								Intent i = pm.getLaunchIntentForPackage("com.android.mms");
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								this.getContext().startActivity(i);
							} catch (Exception e) {
								e.printStackTrace();
								// The fallback lists the receivers of SMS_RECEIVED, disabled ones
								// included, and opens the package of the first one.
								List<ResolveInfo> ls = new ArrayList<ResolveInfo>();
								// Fallback search: apps that receive the SMS_RECEIVED broadcast,
								// disabled ones included, and the first match is opened.
								Intent testsmsintent = new Intent(smsaction);
								ls.addAll(pm.queryBroadcastReceivers(
										testsmsintent,
										PackageManager.GET_DISABLED_COMPONENTS));
								if (ls != null && ls.size() != 0) {// 查看是否有应用接受系统广播
									openApp(ls.get(0).activityInfo.packageName);
								}
							}
						}else{
							openApp(lock.getredicon());
						}

					}
					if (!this.activity.isFinishing()) {
						activity.finish();
					}

				}
			} 
			// Redraws after every move event, whether or not the icon moved.
			this.postInvalidate();
		}
	}
	/**
	 * Starts the first launcher activity of the given package. An empty result makes
	 * iterator().next() throw NoSuchElementException. That exception, and any failure to start, is
	 * caught and shown as the error toast, so nothing opens.
	 */
	private void openApp(String packageName) {
		try {
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(packageName);
			List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
			ResolveInfo ri = apps.iterator().next();
			if (ri != null) {
				// An explicit component intent for the resolved launcher activity.
				// FLAG_ACTIVITY_NEW_TASK lets the start succeed when the view's context is not an
				// Activity.
				final Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ComponentName cn = new ComponentName(
						ri.activityInfo.packageName, ri.activityInfo.name);
				intent.setComponent(cn);
				getContext().startActivity(intent);
			}
		} catch (Exception e) {
			Toast.makeText(getContext(), R.string.open_error,
			        Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	@Override
	protected void onDetachedFromWindow() {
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
	 * One-hot selection: each known title sets its flag and clears the other four, "initflag"
	 * clears all five, and an unknown title changes nothing.
	 */
	private void setflag(String title) {
		if (title.equals("blueflag")) {
			blueflag = true;
			yellowflag =  false;
			greenflag =  false;
			redflag =  false;
			adflag = false;
		} else if (title.equals("yellowflag")) {
			blueflag =  false;
			yellowflag =  true;
			greenflag =  false;
			redflag =  false;
			adflag = false;
		} else if (title.equals("greenflag")) {
			blueflag =  false;
			yellowflag =  false;
			greenflag =  true;
			redflag =  false;
			adflag = false;
		} else if (title.equals("redflag")) {
			blueflag =  false;
			yellowflag =  false;
			greenflag =  false;
			redflag =  true;
			adflag = false;
		} else if (title.equals("adflag")) {
			blueflag =  false;
			yellowflag =  false;
			greenflag =  false;
			redflag =  false;
			adflag = true;
		}else if (title.equals("initflag")) {
			blueflag =  false;
			yellowflag =  false;
			greenflag =  false;
			redflag =  false;
			adflag = false;
		}
	}

}
