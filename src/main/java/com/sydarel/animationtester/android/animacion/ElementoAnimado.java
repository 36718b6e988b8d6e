/*
 * Animates a sprite sheet, or a spinning or flipped image, in a custom View by running a repaint
 * task on a small scheduled thread pool. setVisualization must be called first: it picks the frame
 * range and builds the source and destination rectangles that onDraw reads. start schedules the
 * task at the visualization's refresh period. Each tick requests a redraw and then advances the
 * frame or angle, handing over to the subclass's nextVisualization when a non-repeating run ends.
 * stop cancels the task, and detaching the view shuts the pool down.
 */
package com.sydarel.animationtester.android.animacion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class ElementoAnimado extends View {
    private VisualizacionAnimacion mVisualizacionActual = null;
    private Runnable mRepintar = null;
    private final ScheduledExecutorService mExecutor = Executors.newScheduledThreadPool(2);
    private ScheduledFuture<?> mMoverFuture;
    private Boolean notRunning = true;
    private int currentFrame = 0;
    private int currentColumn = 0;
    private int currentRow = 0;
    public float degrees = 0.0F;
    public int refreshPeriod = 0;
    private int accumulatedDegrees = 0;
    private final Paint mPainter = new Paint();
    private Rect sourceRect = null;
    private Rect destRect = null;
    public int destW = -1;
    public int destH = -1;

    public ElementoAnimado(Context context) {
        super(context);
        mPainter.setAntiAlias(true);
        // Runs on an executor thread, so it requests the redraw through postInvalidate. The UI
        // thread draws later with whatever state the switch below leaves.
        mRepintar = () -> {
            postInvalidate();

            switch (mVisualizacionActual.tipo) {
                case VisualizacionAnimacion.ANIMACION:
                    currentFrame++;
                    if (currentFrame > mVisualizacionActual.toF) {
                        if (!mVisualizacionActual.doRepeat) {
                            nextVisualization();
                        }
                        // Reads fromF after nextVisualization, so a subclass that rewrites the
                        // visualization there restarts from its first frame. For example, with
                        // frames 3 to 6, frame 7 wraps back to 3.
                        currentFrame = mVisualizacionActual.fromF;
                    }

                    // The source rectangle is updated in place, so it must already exist from
                    // setVisualization.
                    rowColFromFrame();
                    sourceRect.left = (currentColumn - 1) * mVisualizacionActual.spriteWidth;
                    sourceRect.top = (currentRow - 1) * mVisualizacionActual.spriteHeight;
                    sourceRect.right = (sourceRect.left + mVisualizacionActual.spriteWidth) - 1;
                    sourceRect.bottom = (sourceRect.top + mVisualizacionActual.spriteHeight) - 1;
                    break;

                case VisualizacionAnimacion.GIRO:
                    //Incrementar los angulos desde que el que se se termina
                    accumulatedDegrees += VisualizacionAnimacion.GRADOSGIRO;
                    // Ten degrees per tick gives 36 ticks per full turn. With repeat on, the
                    // overshoot is kept by subtracting 360.
                    if (accumulatedDegrees > 359) {
                        if (!mVisualizacionActual.doRepeat) {
                            nextVisualization();
                            accumulatedDegrees = 0;
                        } else
                            accumulatedDegrees -= 360;
                    }
                    break;

                case VisualizacionAnimacion.VOLCADO:
                    //Incrementar los angulos desde que el que se se termina
                    accumulatedDegrees += VisualizacionAnimacion.GRADOSVOLCAR;
                    // Twenty degrees per tick passes 80 on the fifth tick, at 100. onDraw always
                    // draws this type at a fixed 90 degrees, so the counter only times when the
                    // flip ends or restarts.
                    if (accumulatedDegrees > 80) {
                        if (!mVisualizacionActual.doRepeat) {
                            nextVisualization();
                            accumulatedDegrees = 80;
                        } else
                            accumulatedDegrees = 0;
                    }
                    break;
            }
        };
    }


    public abstract void nextVisualization();

    /**
     * Restarts at fromF and rebuilds both rectangles, which start and onDraw rely on. The
     * destination is anchored at the origin and uses destW and destH when positive, otherwise the
     * visualization's wsize and ysize.
     */
    public void setVisualization(VisualizacionAnimacion visualizacion) {
        mVisualizacionActual = visualizacion;

        if (mVisualizacionActual.tipo == VisualizacionAnimacion.VOLCADO)
            //Ajustar el angulo de giro
            accumulatedDegrees = 0;

        if (mVisualizacionActual == null) {
            return;
        }

        currentFrame = mVisualizacionActual.fromF;

        rowColFromFrame();

        int x = (currentColumn - 1) * mVisualizacionActual.spriteWidth;
        int y = (currentRow - 1) * mVisualizacionActual.spriteHeight;
        int w = mVisualizacionActual.spriteWidth;
        int h = mVisualizacionActual.spriteHeight;

        sourceRect = new Rect(x, y, x + w - 1, y + h - 1);
        destRect = new Rect(0, 0, (destW > 0 ? destW : mVisualizacionActual.wsize), (destH > 0 ? destH : mVisualizacionActual.ysize));
    }

    public VisualizacionAnimacion getVisualization() {
        return mVisualizacionActual;
    }

    /**
     * Frames are 1-based and laid out row by row. With numcols 4, frame 6 gives row (5 / 4) + 1 =
     * 2 and column 6 - 4 = 2, so its source starts one sprite width right and one sprite height
     * down.
     */
    private void rowColFromFrame() {
        if (mVisualizacionActual == null) {
            return;
        }

        //Calcular la columna y fila
        currentRow = ((currentFrame - 1) / mVisualizacionActual.numcols) + 1;
        currentColumn = currentFrame - (currentRow - 1) * (mVisualizacionActual.numcols);
    }

    public Paint getPainter() {
        return mPainter;
    }

    public Rect getRectToPaint() {
        return destRect;
    }

    //Llamar para volver a comenzar la animación
    public void start() {
        // A speed of zero stops any task and draws a single still frame. A changed refresco
        // cancels the running task so it is rescheduled below with the new delay. Otherwise a
        // second call while running does nothing.
        if (mVisualizacionActual == null)
            return;

        //Si tiene velocidad a cero
        if (mVisualizacionActual.velocidad == 0) {
            stop();
            refreshPeriod = 0;
            postInvalidate();
            return;
        }

        //Si no tiene excutor entonces se va a pintar un frame
        if (mExecutor == null) {
            postInvalidate();
            return;
        }

        //Si se ha cambiado el período de refresco
        if (refreshPeriod != mVisualizacionActual.refresco) {
            refreshPeriod = mVisualizacionActual.refresco;
            stop();
        }
        //Si está parado entonces reactivar
        if (notRunning) {
            // The first tick runs immediately, and each delay counts from the end of the previous
            // tick.
            mMoverFuture = mExecutor.scheduleWithFixedDelay(mRepintar, 0, refreshPeriod, TimeUnit.MILLISECONDS);
            notRunning = false;
        }
    }

    //Llamar cuando la pausa comience
    public Boolean stop() {
        //Parar el contador
        Boolean is_stopped = false;
        // Returns true only when a running task was cancelled, and cancel(true) may interrupt a
        // tick in progress. Either way the view is marked stopped so start will schedule again.
        if (mMoverFuture != null && !notRunning) {
            mMoverFuture.cancel(true);
            is_stopped = true;
        }
        notRunning = true;

        return is_stopped;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pool is not recreated, so no task can be scheduled on this view after it leaves the
        // window.
        mExecutor.shutdownNow();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotations apply in order inside save and restore. The spin or flip pivots on the sprite
        // centre, then the public degrees pivot on the destination centre, and the source region
        // is scaled into destRect.
        if (mVisualizacionActual == null)
            return;

        canvas.save();

        if (mVisualizacionActual.tipo == VisualizacionAnimacion.GIRO)
            //Rotación
            canvas.rotate(accumulatedDegrees, mVisualizacionActual.spriteWidth / 2.0f, mVisualizacionActual.spriteHeight / 2.0f);
        if (mVisualizacionActual.tipo == VisualizacionAnimacion.VOLCADO)
            //Inclinación boca abajo
            canvas.rotate(90.0f, (mVisualizacionActual.spriteWidth / 2.0f) - 1, (mVisualizacionActual.spriteHeight / 2.0f) - 1);

        float px = destRect.width() / 2.0f;
        float py = destRect.height() / 2.0f;
        canvas.rotate(degrees, px, py);
        canvas.drawBitmap(mVisualizacionActual.bitmap, sourceRect, destRect, mPainter);
        canvas.restore();
    }
}
