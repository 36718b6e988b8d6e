/*
 * Wraps a single visualization with a stopped or animated state, remembering its initial speed and
 * frame range so it can be reset. It rewrites velocidad, fromF and toF on the object it was given.
 * Stopping sets the speed to zero, which makes the base start draw just one still frame. A
 * non-repeating run ends through nextVisualization, which returns the view to the stopped state.
 */
package com.sydarel.animationtester.android.animacion;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

public class VistaAnimacion extends ElementoAnimado {
    public VisualizacionAnimacion mVisualizacion = null;
    static final int ESTADO_PARADO = 1;
    static final int ESTADO_ANIMADO = 2;
    private final RelativeLayout mFrame = null;
    int estado = ESTADO_PARADO;
    private int initFPS = 0;
    private int initFrom = 1;
    private int initTo = 1;

    /**
     * The base visualization is not set here, so the view draws nothing until start, paused or
     * setVisualization runs.
     */
    public VistaAnimacion(Context context, VisualizacionAnimacion visualizacion, int width, int height) {
        super(context);
        destW = width;
        destH = height;
        inicializaVista(visualizacion);
    }

    private void inicializaVista(VisualizacionAnimacion visualizacion) {
        mVisualizacion = visualizacion;
        initFPS = mVisualizacion.velocidad;
        initFrom = mVisualizacion.fromF;
        initTo = mVisualizacion.toF;
    }

    public void setVisualization() {
        switch (estado) {
            case ESTADO_PARADO:
                mVisualizacion.velocidad = 0;
                mVisualizacion.fromF = initFrom;
                mVisualizacion.toF = initTo;
                break;
            case ESTADO_ANIMADO:
                mVisualizacion.velocidad = initFPS;
                mVisualizacion.fromF = initFrom;
                mVisualizacion.toF = initTo;
                break;
        }
        super.setVisualization(mVisualizacion);
    }

    @Override
    public void start() {
        estado = ESTADO_ANIMADO;
        stop();
        setVisualization();
        super.start();
    }

    @Override
    public Boolean stop() {
        return super.stop();
    }

    @Override
    public void nextVisualization() {
        estado = ESTADO_PARADO;
        setVisualization();
        this.stop();
    }

    /**
     * Rebuilding the visualization rewinds to fromF. Clearing refreshPeriod makes the next start
     * treat the period as changed.
     */
    public void paused() {
        this.stop();
        setVisualization();
        refreshPeriod = 0;
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
