/*
 * Builds a translucent playback bar that sits over a video. It holds play and pause buttons
 * sharing one slot, current and remaining time labels, and a seek bar; all of these are found
 * later by fixed ids. User actions go to one optional ControlListener, and the host pushes state
 * in through setPlaying and updateProgress. A single hide task, posted on the view's handler,
 * fades the bar out after 10 seconds. Play hides the bar at once, pause and the start of a seek
 * cancel the pending hide, and the end of a seek reschedules it.
 */
package com.qualara.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

final class PlayerControls extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    /**
     * These fixed ids let onLayout, setPlaying and updateProgress look up child views with
     * findViewById, so they must stay distinct within this view.
     */
    private static final int CONTAINER_ID = 417;
    private static final int CONTROLS_ID = 418;
    private static final int PAUSE_BUTTON = 422;
    private static final int PLAY_BUTTON = 421;
    private static final int CURRENT_TIME = 430;
    private static final int END_TIME = 440;
    private static final int SEEK_BAR = 450;

    /**
     * Draws a right-pointing triangle in the 100x100 path space.
     */
    static final class PlayButton extends ShapeButton {
        public PlayButton(Context context) {
            super(context);
        }

        @Override
        protected final Path createPath() {
            Path triangle = new Path();
            triangle.moveTo(10, 0);
            triangle.lineTo(90, 50);
            triangle.lineTo(10, 100);
            triangle.lineTo(10, 0);
            return triangle;
        }
    }

    static final class PauseButton extends ShapeButton {
        public PauseButton(Context context) {
            super(context);
        }

        @Override
        protected final Path createPath() {
            final Path icon = new Path();
            icon.moveTo(20, 0);
            icon.lineTo(40, 0);
            icon.lineTo(40, 100);
            icon.lineTo(20, 100);
            icon.lineTo(20, 0);
            icon.moveTo(60, 0);
            icon.lineTo(80, 0);
            icon.lineTo(80, 100);
            icon.lineTo(60, 100);
            icon.lineTo(60, 0);
            return icon;
        }
    }

    /**
     * Button drawn from a vector path instead of a background. Subclasses supply the path in a
     * 100x100 coordinate space, which is scaled to the button's size.
     */
    abstract static class ShapeButton extends Button {

        /**
         * createPath runs during this field initializer, before any subclass field or constructor
         * code, so implementations must not read subclass state.
         */
        private final ShapeDrawable shape = new ShapeDrawable(new PathShape(createPath(), 100, 100));

        public ShapeButton(Context context) {
            super(context);
            shape.getPaint().setColor(0xFFFFFFFF);
            super.setBackgroundColor(0x00000000);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Bounds follow the laid-out size so the 100x100 path fills the button; in a 35x35
            // slot it is scaled by 0.35.
            shape.setBounds(0, 0, getWidth(), getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The color is reset on every draw, so the shape turns grey while the button is
            // disabled and white once it is enabled again.
            if (isEnabled()) {
                shape.getPaint().setColor(0xFFFFFFFF);
            } else {
                shape.getPaint().setColor(0xFF888888);
            }
            shape.draw(canvas);
        }

        protected abstract Path createPath();

    }

    /**
     * Receives user actions from the controls. Every call site checks for null, so with no
     * listener the clicks and seeks only affect hiding.
     */
    public interface ControlListener {
        void onAttach(PlayerControls controls);

        void onPlay();

        void onPause();

        void onSeekStart();

        void onSeek(int progress);

        void onSeekStop();
    }

    /**
     * One shared instance, so cancelHide removes exactly the callback that scheduleHide posted.
     */
    private Runnable hideTask = new HideControlsTask(this);

    ControlListener listener;

    public PlayerControls(Context context) {
        super(context);

        // These match-parent params are also reused for the play and pause buttons, so each button
        // fills its 35x35 slot.
        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(lp);
        this.setBackgroundColor(0x00000000);

        final LinearLayout controls = new LinearLayout(context);
        // The bar spans the full width at 45 pixels high on a half-transparent black, over a fully
        // transparent overlay.
        controls.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 45));
        controls.setOrientation(LinearLayout.HORIZONTAL);
        controls.setBackgroundColor(0x88000000);
        this.addView(controls);

        final FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 45));
        container.setId(CONTAINER_ID);
        controls.addView(container);

        final LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 45));
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setId(CONTROLS_ID);
        container.addView(buttonBar);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(35, 35);
        lp2.setMargins(5, 0, 5, 0);
        lp2.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

        FrameLayout playContainer;

        // Play and pause share this slot, and setPlaying shows one at a time; pause starts out
        // hidden.
        playContainer = new FrameLayout(context);
        playContainer.setLayoutParams(lp2);
        buttonBar.addView(playContainer);

        PlayButton play = new PlayButton(context);
        play.setLayoutParams(lp);
        play.setId(PLAY_BUTTON);
        playContainer.addView(play);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPlay();
                }
                // Starting playback hides the bar immediately, which also cancels any pending
                // hide.
                PlayerControls.this.hideControls(false);
            }
        });

        PauseButton pause = new PauseButton(context);
        pause.setLayoutParams(lp);
        pause.setId(PAUSE_BUTTON);
        playContainer.addView(pause);
        pause.setVisibility(View.GONE);

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPause();
                }
                // While paused, the bar stays up: only the pending hide is cancelled.
                PlayerControls.this.cancelHide();
            }
        });

        TextView time = new TextView(context);
        time.setTextColor(0xFFFFFFFF);
        time.setTextSize(16);
        time.setPadding(5, 0, 5, 0);
        time.setGravity(Gravity.CENTER_VERTICAL);
        time.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 45));
        time.setId(CURRENT_TIME);
        time.setText("00:00");
        controls.addView(time);

        // Weight 1 lets the seek bar take the width left between the two time labels.
        SeekBar seekBar = new SeekBar(context);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp3.weight = 1;
        lp3.gravity = Gravity.CENTER_VERTICAL;
        seekBar.setLayoutParams(lp3);
        seekBar.setId(SEEK_BAR);
        controls.addView(seekBar);

        seekBar.setOnSeekBarChangeListener(this);

        time = new TextView(context);
        time.setTextColor(0xFFFFFFFF);
        time.setTextSize(16);
        time.setPadding(5, 0, 5, 0);
        time.setGravity(Gravity.CENTER_VERTICAL);
        time.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 45));
        time.setId(END_TIME);
        time.setText("00:00");
        controls.addView(time);

    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size the button container to match its button bar.
        View v = findViewById(CONTAINER_ID);
        View v2 = findViewById(CONTROLS_ID);
        // Runs after super.onLayout, so the nested button bar already has its size. The container
        // is then laid out to exactly that size, replacing the bounds its parent gave it.
        v.layout(0, 0, v2.getWidth(), v2.getHeight());
    }

    /**
     * First cancels any pending hide. If the bar is visible, it starts a 200 ms fade and then
     * either removes the bar from layout (GONE) or only hides it (INVISIBLE). If the bar is not
     * visible, nothing else happens.
     */
    public final void hideControls(boolean removeVisibility) {
        cancelHide();
        if (getVisibility() == View.VISIBLE) {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(200);
            this.startAnimation(fadeOut);
            if (removeVisibility) {
                this.setVisibility(View.GONE);
            } else {
                this.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Posts the hide task 10 seconds ahead. A detached view has no handler, so nothing is
     * scheduled then.
     */
    final void scheduleHide() {
        if (getHandler() != null) {
            getHandler().postDelayed(hideTask, 10000);
        }
    }

    public final void cancelHide() {
        if (getHandler() != null) {
            getHandler().removeCallbacks(hideTask);
        }
    }

    /**
     * While playing, the pause button is shown and play is gone, and the reverse when not playing;
     * GONE keeps only one button in the shared slot.
     */
    public final void setPlaying(boolean playing) {
        if (playing) {
            findViewById(PlayerControls.PLAY_BUTTON).setVisibility(View.GONE);
            findViewById(PlayerControls.PAUSE_BUTTON).setVisibility(View.VISIBLE);
        } else {
            findViewById(PlayerControls.PLAY_BUTTON).setVisibility(View.VISIBLE);
            findViewById(PlayerControls.PAUSE_BUTTON).setVisibility(View.GONE);
        }
    }

    /**
     * Formats seconds as [h:]mm:ss and clamps negative values to zero. For example, 3725 gives
     * 1:02:05, and 75 with remaining set gives -01:15.
     */
    private static String formatTime(int totalSeconds, boolean remaining) {

        StringBuilder time = new StringBuilder();

        if (remaining) {
            time.append("-");
        }

        if (totalSeconds < 0) {
            totalSeconds = 0;
        }

        int hours = totalSeconds / 60 / 60;
        if (hours > 0) {
            totalSeconds = totalSeconds % (60 * 60 * hours);
            time.append(hours);
            time.append(":");
        }

        int minutes = totalSeconds / 60;
        if (minutes < 10) {
            time.append("0");
        }
        time.append(minutes);

        if (minutes > 0) {
            totalSeconds = totalSeconds % 60;
        }

        time.append(":");

        int seconds = totalSeconds;
        if (seconds < 10) {
            time.append("0");
        }
        time.append(seconds);

        return time.toString();

    }

    /**
     * Treats the seek bar's max as milliseconds. For example, with max 30000, currentMs 12500 and
     * loadingPercent 40, the labels read 00:12 and -00:18, progress is 12500 and secondary
     * progress is 12000.
     */
    public final void updateProgress(int currentMs, int loadingPercent) {

        TextView currentTime = (TextView) findViewById(PlayerControls.CURRENT_TIME);
        TextView endTime = (TextView) findViewById(PlayerControls.END_TIME);
        SeekBar seekBar = (SeekBar) findViewById(PlayerControls.SEEK_BAR);

        final int current = currentMs / 1000;
        // If currentMs passes the max, this value goes negative and formatTime shows it as -00:00.
        final int remaining = (seekBar.getMax() / 1000) - current;

        final int loading = (seekBar.getMax() * loadingPercent) / 100;

        currentTime.setText(formatTime(current, false));
        endTime.setText(formatTime(remaining, true));

        seekBar.setProgress(currentMs);
        seekBar.setSecondaryProgress(loading);

    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are forwarded. setProgress in updateProgress also fires this callback,
        // and it must not loop back as a seek.
        if (fromUser) {
            if (listener != null) {
                listener.onSeek(progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Dragging keeps the bar visible; onStopTrackingTouch reschedules the hide.
        if (listener != null) {
            listener.onSeekStart();
        }
        cancelHide();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onSeekStop();
        }
        scheduleHide();
    }

}
