/*
 * Runs a live wallpaper that draws one of three cached background images under a set of bouncing
 * sprites, redrawing on a Handler every speed milliseconds while visible. Settings come from
 * shared preferences and are applied by rebuilding the sprites on the next frame.
 * EngineFrameHandler rotates the background slots in frames every three seconds, and
 * NextBitmapLoader refills the slot just left on a separate thread, so frames, currentBitmapIndex
 * and nextImageIndex are shared with those classes. The drawRunnable posted at the end of each
 * frame keeps the animation loop going.
 */
package com.welvinor.angelababy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

public final class BubbleWallpaperEngine extends WallpaperService.Engine
        implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.onSurfaceChanged(holder, format, width, height);
        // Kept so NextBitmapLoader can scale new backgrounds to the surface; both values stay 0
        // until the first call.
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /*
     * 图片队列绘制槽
     */
    private int slot = 0;

    /*
     * 绘制表面的尺寸
     */
    int surfaceWidth;
    int surfaceHeight;

    private boolean dirty = false;

    /*
     * 声明一个元素个数是3的用做缓存的图片队列
     */
    Bitmap[] frames;

    /*
     * 3个背景图片，使用了缓存
     */
    private Bitmap frameBitmap1;
    private Bitmap frameBitmap2;
    private Bitmap frameBitmap3;

    /*
     * 当前的背景图片在 frames 中的位置 ，下一个要加载的背景的索引
     */
    int currentBitmapIndex = 0;
    int nextImageIndex = 0;

    /*
     * 刷新界面的Handler，它指挥着界面刷新
     */
    private Handler drawHandler = new Handler();

    /**
     * Read from preferences: speed is the delay in milliseconds between frames, bubbleCount is the
     * number of sprites, and bubbleStyle is a 1-based row of bubbleFrames.
     */
    private int speed;
    private int bubbleCount;
    private int bubbleStyle;

    private Paint paint;
    private Bitmap tempBitmap = null;

    private Bubble[] bubbles;
    /**
     * Length of bubbles as last built; it can lag behind bubbleCount until the next frame rebuilds
     * the array.
     */
    private int activeBubbleCount;

    /**
     * Set whenever settings change; drawFrame rebuilds the sprites before drawing and then clears
     * it.
     */
    private boolean needsReset = false;

    /*
     * 弹跳图案透明度
     */
    private int alpha = 150;
    /*
     * 背景图案透明度
     */
    private int backgroundAlpha = 100;

    /*
     * 设置文件的存储
     */
    SharedPreferences preferences;
    private int starCount;

    /*
     * 资源文件
     */
    Resources resources;

    /*
     * 屏幕的尺寸
     */
    private int screenWidth;
    private int screenHeight;

    /*
     * 窗口是否可见
     */
    private boolean visible;

    /*
     * 图片资源ID数组
     */
    Integer[] starResIds;

    final WelvinorWallpaper service;

    private final Runnable drawRunnable = new EngineDrawRunnable(this);
    Handler timerHandler;

    /**
     * Decodes the first three star images into the three frame slots, which leaves nextImageIndex
     * at 3. It then registers for preference changes and applies the current values at once, which
     * also sets needsReset so the first frame builds the sprites. The screen size read here is the
     * box the sprites bounce in.
     */
    public BubbleWallpaperEngine(final WelvinorWallpaper service, Resources res) {
        service.super();
        this.timerHandler = new EngineFrameHandler(this);
        this.service = service;
        this.resources = res;
        // The loop below fills the slots of this array.
        Bitmap[] frames = new Bitmap[]{frameBitmap1, frameBitmap2,
                frameBitmap3};
        this.frames = frames;

        Integer[] starResIds = new Integer[]{R.drawable.star01,
                R.drawable.star02, R.drawable.star03, R.drawable.star04,
                R.drawable.star05, R.drawable.star06, R.drawable.star07,
                R.drawable.star08, R.drawable.star09, R.drawable.star10
        };
        this.starResIds = starResIds;
        this.slot = 0;
        this.starCount = this.starResIds.length;
        for (int i = 0; i < frames.length; i++)
            frames[i] = BitmapFactory.decodeResource(res,
                    starResIds[this.nextImageIndex++]);
        this.preferences = service.getSharedPreferences(
                "com.beauty.wallpaper", Context.MODE_PRIVATE);
        this.preferences.registerOnSharedPreferenceChangeListener(this);
        // A null key makes no difference, because the listener rereads every setting regardless of
        // the key.
        this.onSharedPreferenceChanged(this.preferences, null);

        WindowManager windowManager = (WindowManager) service
                .getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = windowManager.getDefaultDisplay().getWidth();
        this.screenHeight = windowManager.getDefaultDisplay().getHeight();
        this.paint = new Paint();
    }

    /**
     * Recycles the last decoded sprite bitmap and drops the sprite array so that drawFrame can
     * build a new one.
     */
    private void recycleBubbles() {
        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            tempBitmap.recycle();
            tempBitmap = null;
        }
        if (bubbles != null) {
            for (int i = 0; i < activeBubbleCount; i++) {
                if (bubbles[i] != null)
                    bubbles[i] = null;
            }
            bubbles = null;
        }
    }

    /**
     * Four sprite styles with six image resources each; drawFrame decodes one image per pair of
     * sprites from the row chosen by bubbleStyle.
     */
    private final int[][] bubbleFrames = {
            {R.drawable.fanxing1, R.drawable.fanxing2,
                    R.drawable.fanxing3, R.drawable.fanxing4,
                    R.drawable.fanxing5, R.drawable.fanxing6},
            {R.drawable.paopao1, R.drawable.paopao2,
                R.drawable.paopao3, R.drawable.paopao4,
                R.drawable.paopao5, R.drawable.paopao6},
            {R.drawable.xinxing1, R.drawable.xinxing2,
            R.drawable.xinxing3, R.drawable.xinxing4,
            R.drawable.xinxing5, R.drawable.xinxing6},
            {R.drawable.yinghua1, R.drawable.yinghua2,
                    R.drawable.yinghua3, R.drawable.yinghua4,
                    R.drawable.yinghua5, R.drawable.yinghua1}

    };

    /**
     * Rebuilds the sprites if settings changed, draws the background and sprites on the locked
     * canvas, resolves overlaps between drawn sprites, and schedules the next call while visible.
     */
    public final void drawFrame() {
        if (needsReset) {
            // 重新创建弹跳图案数组
            recycleBubbles();
            activeBubbleCount = bubbleCount;
            this.bubbles = new Bubble[(activeBubbleCount)];
            // Sprites come in pairs that share one decoded image, so the default count of 12 uses
            // 6 images, indexes 0 to 5 of the chosen row.
            for (int i = 0; i < (activeBubbleCount / 2); i++) {
                tempBitmap =BitmapFactory.decodeResource(
                        service.getResources(),
                        bubbleFrames[bubbleStyle - 1][i]);
                for (int j = 0; j < 2; j++) {
                    bubbles[i * 2 + j] = new Bubble(tempBitmap, screenWidth, screenHeight);
                }
            }
            needsReset = false;
        }

        final SurfaceHolder holder = getSurfaceHolder();

        Canvas c = null;
        try {
            // lockCanvas can return null when the surface is not ready. In that case drawing is
            // skipped, but the collision pass and the rescheduling below still run.
            c = holder.lockCanvas();
            if (c != null) {
                // Reduces the slot index into 0..2 even if it were negative; for example, -1 gives
                // ((-1 % 3) + 3) % 3 = 2.
                int k = ((this.currentBitmapIndex % 3) + 3) % 3;
                // The paint carries the background alpha for the backdrop and is then switched to
                // the sprite alpha for every sprite.
                this.paint.setAlpha(this.backgroundAlpha);
                c.drawBitmap(this.frames[k], 0, 0, this.paint);
                this.paint.setAlpha(this.alpha);
                for (int i = 0; i < (this.activeBubbleCount); i++) {
                    // A sprite that has never been drawn stays hidden while it overlaps any
                    // earlier sprite. Because reset places all sprites at the same spot, they
                    // enter one after another as the earlier ones move away, and only shown
                    // sprites move.
                    if (!bubbles[i].drawn) {
                        boolean doDraw = true;
                        for (int j = 0; j < i; j++) {
                            if (bubbles[i].collidesWith(bubbles[j])) {
                                doDraw = false;
                            }
                        }
                        if (doDraw) {
                            bubbles[i].drawn = true;
                            c.drawBitmap(bubbles[i].bitmap,
                                    (int) (bubbles[i].x),
                                    (int) (bubbles[i].y), paint);
                            bubbles[i].update();
                        }
                    } else {
                        c.drawBitmap(bubbles[i].bitmap,
                                (int) (bubbles[i].x), (int) (bubbles[i].y),
                                paint);
                        bubbles[i].update();
                    }

                }
            }
        } finally {
            // Unlocking in finally releases the surface even if drawing throws.
            if (c != null)
                holder.unlockCanvasAndPost(c);
        }

        // Each pair is tested once, with j after i, and only pairs whose first sprite is already
        // shown are resolved.
        for (int i = 0; i < activeBubbleCount; i++) {
            for (int j = i + 1; j < activeBubbleCount; j++) {
                if (bubbles[i].drawn && bubbles[i].collidesWith(bubbles[j])) {
                    // collision "resolution"
                    double angle = Math.atan((bubbles[i].y - bubbles[j].y)
                            / (bubbles[i].x - bubbles[j].x));
                    // The two velocities swap the parts that lie along the line between the
                    // corners and keep the parts across it. Each new velocity is the other
                    // sprite's along-line speed times (cos, sin) plus its own cross-line speed
                    // times (sin, -cos).
                    double x1 = bubbles[i].dx;
                    double y1 = bubbles[i].dy;
                    double x2 = bubbles[j].dx;
                    double y2 = bubbles[j].dy;
                    double S1x = (x1 * Math.cos(angle) + y1 * Math.sin(angle));
                    double S1y = (x1 * Math.sin(angle) - y1 * Math.cos(angle));
                    double S2x = (x2 * Math.cos(angle) + y2 * Math.sin(angle));
                    double S2y = (x2 * Math.sin(angle) - y2 * Math.cos(angle));
                    bubbles[i].dx = ((Math.sin(angle) * S1y) + Math.cos(angle) * S2x);
                    bubbles[i].dy = (S2x * Math.sin(angle) - S1y * Math.cos(angle));
                    bubbles[j].dx = ((Math.sin(angle) * S2y) + Math.cos(angle) * S1x);
                    bubbles[j].dy = (S1x * Math.sin(angle) - Math.cos(angle) * S2y);
                }
            }
        }

        // Removing any pending post first keeps a single frame queued, even when drawFrame is also
        // called from onVisibilityChanged. While the wallpaper is hidden nothing is posted, which
        // ends the loop.
        drawHandler.removeCallbacks(drawRunnable);
        if (visible) {
            drawHandler.postDelayed(drawRunnable, this.speed);
        }
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        // Sends the statistics report on its own thread, then starts the background rotation one
        // second later.
        new Thread(new EngineInitRunnable(this)).start();

        this.timerHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending frames are removed before the handler is dropped. The rest is wrapped so that a
        // failure while unregistering or recycling does not escape onDestroy.
        this.drawHandler.removeCallbacks(drawRunnable);
        drawHandler = null;
        try {
            this.preferences.unregisterOnSharedPreferenceChangeListener(this);
            this.paint = null;
            recycleBubbles();
        } catch (Exception e) {
        }

    }

    public void onOffsetsChanged(float xOffset, final float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

    float wallpaperOffset = 0;

    /**
     * Ignores both arguments and rereads every setting from this.preferences, so one call covers
     * any key. Speed, count and style are parsed with no fallback. The two alphas fall back to 255
     * if parsing fails and are clamped into 0..255; for example, 300 becomes 255 and -5 becomes 0.
     */
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        speed = Integer.parseInt(this.preferences.getString(service.getResources().getString(R.string.speed_key), "10"));
        bubbleCount = Integer.parseInt(this.preferences.getString(service.getResources().getString(R.string.count_key), "12"));

        needsReset = true;

        try {
            alpha = Integer.parseInt(this.preferences.getString(service.getResources().getString(R.string.alpha_key), "255"));
        } catch (Exception e) {
            alpha = 255;
        }
        try {
            backgroundAlpha = Integer.parseInt(this.preferences.getString(service.getResources().getString(R.string.bgalpha_key), "255"));
        } catch (Exception e) {
            backgroundAlpha = 255;
        }

        alpha = alpha < 255 ? alpha : 255;
        alpha = alpha > 0 ? alpha : 0;
        backgroundAlpha = backgroundAlpha < 255 ? backgroundAlpha : 255;
        backgroundAlpha = backgroundAlpha > 0 ? backgroundAlpha : 0;

        bubbleStyle = Integer.parseInt(this.preferences.getString(service.getResources().getString(R.string.bubble_key), "1"));
    }


    public void onSurfaceCreated(SurfaceHolder holder) {
        super.onSurfaceCreated(holder);
    }


    public void onSurfaceDestroyed(SurfaceHolder holder) {
        super.onSurfaceDestroyed(holder);
        // Stops the loop here because there is no surface left to lock.
        visible = false;
        drawHandler.removeCallbacks(drawRunnable);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Becoming visible draws at once, which also restarts the posting loop. Becoming hidden
        // stops the loop and sends every sprite back to its start, so the sprites rise again on
        // return.
        this.visible = visible;
        if (visible)
            drawFrame();
        else {
            drawHandler.removeCallbacks(drawRunnable);
            for (int i = 0; i < activeBubbleCount; i++) {
                if (bubbles[i] != null)
                    bubbles[i].reset();
            }
        }
    }
}
