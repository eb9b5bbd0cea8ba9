/*
 * Shows a promotion image in a dialog that opens as soon as it is constructed, downloads the image
 * on background threads, sizes it to the screen orientation, and closes on a close tap, a continue
 * tap, a short tap outside the image, a cancel, or a countdown running out. After construction the
 * caller invokes setupView, which starts up to two downloads, wires the listeners, and later runs
 * a finish step on the main thread. That step applies configurationChanged, reveals the content
 * and starts the countdown. A layout listener then recomputes the image height and side margins on
 * every layout pass. The host should forward configuration changes to configurationChanged so the
 * right bitmap and size follow rotation.
 */
package com.selravan.game.sdk.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selravan.game.R;
import com.selravan.game.sdk.customapi.model.CustomPromotion;

import java.io.IOException;

public class PromotionDialog extends Dialog {
    /**
     * Being false, the portrait branch of the layout listener always runs, and
     * configurationChanged treats each landscape change as landscape.
     */
    private static final boolean IS_FEATURE_PROMOTION_IN_PORTRAIT = false;
    /**
     * Both default right margins are read once from the inflated layout and written back on each
     * sizing pass, so repeated passes never build on earlier values.
     */
    private int continueView_right_margin_default;
    private int ivClose_right_margin_default;
    private Context mContext;
    private ViewGroup containerView;
    private ViewGroup promotionContainer;
    private ViewGroup continueView;
    private ImageView ivImage;
    /**
     * Both bitmaps are written by download threads and read on the main thread only after onFinish
     * has been posted there.
     */
    private Bitmap bitmap;
    private Bitmap bitmapLandscape;
    private ProgressBar progressBar;
    private TextView tvContinue;
    private ImageView ivClose;

    /**
     * Display size in pixels, read at construction and refreshed by configurationChanged.
     */
    private int widthDisplay;
    private int heightDisplay;

    /**
     * Countdown state: count goes up from 0 to mTimeToDisplay, one step per second, on mHandler.
     */
    private int mTimeToDisplay;
    private int count;
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Zero means no tap is in progress, either because none started or because a move cancelled
     * it.
     */
    private long clickStartTime;

    /**
     * onDismiss is reported on each closing path. onPromotionClicked leaves the dialog open, so
     * the caller decides what happens next.
     */
    public interface OnCallback {
        void onPromotionClicked();

        void onDismiss();
    }

    private void dismissDialog(OnCallback onCallback) {
        // The overridden dismiss also stops the countdown, so a pending tick cannot fire after
        // this.
        dismiss();
        if (onCallback != null) {
            onCallback.onDismiss();
        }
    }

    private View.OnClickListener dismissViewClickListener(final OnCallback onCallback) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(onCallback);
            }
        };
    }

    public PromotionDialog(Context context) {
        super(context);
        // Each constructor runs initView, which shows the dialog immediately.
        initView(context);
    }

    public PromotionDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    protected PromotionDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    private void initView(final Context context) {
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_promotion);
        mContext = context;
        containerView = findViewById(R.id.containerView);
        promotionContainer = findViewById(R.id.promotionContainer);
        ivImage = findViewById(R.id.ivImage);
        progressBar = findViewById(R.id.progressBar);
        continueView = findViewById(R.id.continueView);
        tvContinue = findViewById(R.id.tvContinue);
        ivClose = findViewById(R.id.ivClose);
        // These casts assume the parent layouts that dialog_promotion gives continueView and
        // ivClose.
        continueView_right_margin_default = ((LinearLayout.LayoutParams) continueView.getLayoutParams()).rightMargin;
        ivClose_right_margin_default = ((RelativeLayout.LayoutParams) ivClose.getLayoutParams()).rightMargin;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        widthDisplay = displaymetrics.widthPixels;
        heightDisplay = displaymetrics.heightPixels;

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The dialog is shown before any image exists, and the content stays invisible until
        // onFinish reveals it.
        show();

        containerView.setVisibility(View.INVISIBLE);
        final View childView = containerView.getChildAt(0);
        containerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) childView.getLayoutParams();
                ViewGroup.LayoutParams ivLayoutParams = ivImage.getLayoutParams();
                // No drawable exists until onFinish sets a bitmap, so earlier layout passes do
                // nothing.
                if (ivImage.getDrawable() == null) return;
                float imageRatio = (float) ivImage.getDrawable().getIntrinsicHeight() / (float) ivImage.getDrawable().getIntrinsicWidth();
                // A zero height means the views are not measured yet.
                if (containerView.getHeight() == 0 || childView.getHeight() == 0) return;
                // The image height fills the container width at the image's aspect ratio. For
                // example, a 600 wide by 900 high image gives a ratio of 1.5, and a 720 pixel
                // container gives 1080.
                int finalHeight = (int) Math.floor(containerView.getWidth() * imageRatio);
                // configurationChanged resets the child's height to WRAP_CONTENT, so this branch
                // runs after each orientation change.
                if (layoutParams.height == FrameLayout.LayoutParams.WRAP_CONTENT) {
                    ((LinearLayout.LayoutParams) continueView.getLayoutParams()).rightMargin =
                            continueView_right_margin_default;
                    ((RelativeLayout.LayoutParams) ivClose.getLayoutParams()).rightMargin =
                            ivClose_right_margin_default;

                    // In landscape the height is derived from the display metrics minus the bar
                    // heights and the continue row, using a different formula depending on whether
                    // a landscape bitmap was loaded.
                    if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (bitmapLandscape == null) {
                            finalHeight = widthDisplay - getStatusBarHeight(mContext) - getNavigationBarHeight(mContext) - continueView.getHeight();
                        } else {
                            finalHeight = heightDisplay - getStatusBarHeight(mContext) - continueView.getHeight();
                        }
                    } else if (!IS_FEATURE_PROMOTION_IN_PORTRAIT) {
                        // In portrait the image is shrunk when it plus the continue row would
                        // overflow the container, leaving room for the continue text and close
                        // icon.
                        if (finalHeight + continueView.getHeight() > containerView.getHeight())
                            finalHeight = containerView.getHeight()
                                    - tvContinue.getHeight() - ivClose.getHeight();

                        layoutParams.gravity = Gravity.CENTER;
                    }

                    // Equal side margins center the image at its scaled width. For example, a
                    // display width of 1080, a height of 1200 and a ratio of 1.5 give a width of
                    // 800, so each margin is 140.
                    layoutParams.leftMargin = layoutParams.rightMargin =
                            (int) ((widthDisplay - (float) finalHeight / imageRatio) / 2f);
                    // setLayoutParams requests another layout, which fires this listener again.
                    // Updating only when the height changes stops that loop.
                    if (ivLayoutParams.height != finalHeight) {
                        ivLayoutParams.height = finalHeight;
                        childView.setLayoutParams(layoutParams);
                        ivImage.setLayoutParams(ivLayoutParams);
                    }
                }
            }
        });
    }

    public int getStatusBarHeight(Context context) {
        // Returns 0 when the platform has no such dimension resource.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public int getNavigationBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Only reports the click and never closes the dialog.
     */
    private View.OnClickListener promotionClickListener(final OnCallback onCallback) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCallback != null) {
                    onCallback.onPromotionClicked();
                }
            }
        };
    }

    private void listener(final OnCallback onCallback) {
        ivClose.setOnClickListener(dismissViewClickListener(onCallback));
        continueView.setOnClickListener(dismissViewClickListener(onCallback));
        // The outer container dismisses on a click, while the image inside it consumes its own
        // clicks and reports a promotion click instead.
        promotionContainer.setOnClickListener(dismissViewClickListener(onCallback));
        ivImage.setOnClickListener(promotionClickListener(onCallback));
        // Back-key or outside cancellation goes through the same path, so onDismiss is reported
        // there too.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismissDialog(onCallback);
            }
        });
        // A short tap (no move, under one second) outside the content dismisses the dialog
        containerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        clickStartTime = 0;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        clickStartTime = SystemClock.elapsedRealtime();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A positive start time means a DOWN arrived with no MOVE after it.
                        if (clickStartTime > 0
                                && (SystemClock.elapsedRealtime() - clickStartTime) < 1000) {
                            dismissDialog(onCallback);
                            return true;
                        }
                        break;
                }
                // Returning false for everything else leaves scrolling and child clicks to their
                // normal handling.
                return false;
            }
        });
    }

    /**
     * With timeToDisplay 3, the text shows 3s, then 2s, 1s and 0s at one-second ticks, and the
     * next tick dismisses, about four seconds in. Zero or less starts no countdown.
     */
    private void processTimeInterval(int timeToDisplay, final OnCallback onCallback) {
        mTimeToDisplay = timeToDisplay;
        if (mTimeToDisplay > 0) {
            showTime();
            count = 0;
            // This Handler binds to the calling thread's looper, which is the main thread because
            // onFinish calls this.
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (count < mTimeToDisplay) {
                        count++;
                        showTime();
                        mHandler.postDelayed(mRunnable, 1000);
                    } else {
                        dismiss();
                        if (onCallback != null) {
                            onCallback.onDismiss();
                        }
                    }
                }
            };
            mHandler.postDelayed(mRunnable, 1000);
        }
    }

    private void removeTimeInterval() {
        // Does nothing when no countdown was started.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    private void scrollDown(final ScrollView scrollView) {
        // Waits one second, then animates scrollY over one second toward the scroll view's own
        // height.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(scrollView, "scrollY", scrollView.getHeight());
                objectAnimator.setDuration(1000).start();
            }
        }, 1000);
    }

    private void showTime() {
        if (mContext != null
                && mTimeToDisplay > 0) {
            // The remaining seconds are shown next to the continue label, for example 2 after one
            // tick of a 3-second countdown.
            int timeLeft = mTimeToDisplay - count;
            tvContinue.setText(mContext.getString(R.string.continue_to_game) + " (" + timeLeft + "s)");
        }
    }

    /**
     * Landscape prefers the landscape bitmap and falls back to the portrait one; portrait does the
     * reverse. The container is sized to the display minus the status bar, except in landscape
     * with no bitmap at all, where its size is left unchanged.
     */
    public void configurationChanged(Configuration newConfig) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        widthDisplay = displaymetrics.widthPixels;
        heightDisplay = displaymetrics.heightPixels;

        FrameLayout.LayoutParams containerViewLayoutParams = (FrameLayout.LayoutParams) containerView.getLayoutParams();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) containerView.getChildAt(0).getLayoutParams();
        containerViewLayoutParams.gravity = Gravity.CENTER;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !IS_FEATURE_PROMOTION_IN_PORTRAIT) {
            if (bitmapLandscape != null) {
                ivImage.setImageBitmap(bitmapLandscape);
                containerViewLayoutParams.width = widthDisplay;
                containerViewLayoutParams.height = heightDisplay - getStatusBarHeight(getContext());
            } else if (bitmap != null) {
                ivImage.setImageBitmap(bitmap);
                containerViewLayoutParams.width = widthDisplay;
                containerViewLayoutParams.height = heightDisplay - getStatusBarHeight(getContext());
            }
            layoutParams.gravity = Gravity.TOP;
            scrollDown(findViewById(R.id.containerView));
        } else {
            if (bitmap != null) {
                ivImage.setImageBitmap(bitmap);
            } else if (bitmapLandscape != null) {
                ivImage.setImageBitmap(bitmapLandscape);
            }
            containerViewLayoutParams.width = widthDisplay;
            containerViewLayoutParams.height = heightDisplay - getStatusBarHeight(getContext());
            layoutParams.gravity = Gravity.CENTER;
        }
        // Putting the height back to WRAP_CONTENT re-arms the sizing branch in the layout listener
        // for the next pass.
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stopping the countdown here covers every closing path, including a plain dismiss()
        // called from outside.
        removeTimeInterval();
    }

    /**
     * Call once after construction. Both image links may be empty, and at most one onFinish run
     * happens, on the main thread.
     */
    public void setupView(final CustomPromotion data, final OnCallback onCallback) {
        final Runnable onFinish = new Runnable() {
            @Override
            public void run() {
                // Cancelled by the user while the images loaded: already closed and reported.
                if (!isShowing()) {
                    return;
                }
                // Both downloads failed or yielded nothing, so the dialog closes instead of
                // showing empty content.
                if (bitmap == null && bitmapLandscape == null) {
                    Log.e("invalid image at : " + data.getImageLink() + " and " + data.getImageLandscapeLink());
                    dismiss();
                    if (onCallback != null) {
                        onCallback.onDismiss();
                    }
                } else {
                    // The orientation layout is applied before the content becomes visible, so the
                    // first visible frame is already sized.
                    configurationChanged(mContext.getResources().getConfiguration());
                    progressBar.setVisibility(View.GONE);
                    containerView.setVisibility(View.VISIBLE);

                    scrollDown(findViewById(R.id.containerView));

                    processTimeInterval(data.getTimeToDisplay(), onCallback);
                }
            }
        };
        final Thread catchLandscapeImageThread;
        if (!SelravanUtil.isEmpty(data.getImageLandscapeLink())) {
            catchLandscapeImageThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        bitmapLandscape = SelravanUtil.getBitmap(data.getImageLandscapeLink());
                        Log.d("landscape bitmap loaded");
                    } catch (IOException e) {
                        Log.d("failed loading landscape bitmap");
                    }
                    // With no portrait link, this thread is the last one, so it schedules onFinish
                    // itself. This needs mContext to be an Activity.
                    if (SelravanUtil.isEmpty(data.getImageLink())) {
                        ((Activity) mContext).runOnUiThread(onFinish);
                    }
                }
            });
            catchLandscapeImageThread.start();
        } else {
            catchLandscapeImageThread = null;
        }
        if (!SelravanUtil.isEmpty(data.getImageLink())) {
            // The spinner shows only while a portrait download runs.
            progressBar.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        bitmap = SelravanUtil.getBitmap(data.getImageLink());
                        Log.d("bitmap loaded");
                    } catch (Exception e) {
                        Log.d("failed loading bitmap");
                    } finally {
                        try {
                            if (catchLandscapeImageThread != null) {
                                // Waiting for the landscape thread lets onFinish see both bitmaps
                                // and keeps it to a single run.
                                catchLandscapeImageThread.join();
                            }
                        } catch (InterruptedException ignored) {
                        }
                    }
                    // A Handler on the main looper moves onFinish onto the UI thread, because it
                    // touches views.
                    new Handler(Looper.getMainLooper())
                            .post(onFinish);
                }
            }).start();
        }

        // With no link at all, nothing will finish the loading, so the dialog closes and reports
        // at once.
        if (SelravanUtil.isEmpty(data.getImageLandscapeLink())
                && SelravanUtil.isEmpty(data.getImageLink())) {
            dismiss();
            if (onCallback != null) {
                onCallback.onDismiss();
            }
        }

        // Listeners are attached after the threads start, but onFinish runs later on the main
        // thread, so they are in place before the content is revealed.
        listener(onCallback);
    }
}
