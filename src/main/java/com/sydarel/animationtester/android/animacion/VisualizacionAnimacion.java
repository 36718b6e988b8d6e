package com.sydarel.animationtester.android.animacion;

import android.graphics.Bitmap;

/**
 * Describes how to animate a sprite sheet bitmap: the kind of motion, the grid layout, the frame
 * range, the speed and the derived tick period.
 */
public class VisualizacionAnimacion {

    public static final int NINGUNA = 0;
    public static final int ANIMACION = 1;
    public static final int GIRO = 2;
    public static final int VOLCADO = 3;
    public static final int DEFORMACION = 4;
    /**
     * Degrees added per tick for a turn (GIRO) and for a flip (VOLCADO).
     */
    public static final int GRADOSGIRO = 10;
    public static final int GRADOSVOLCAR = 20;

    public Bitmap bitmap;
    public int tipo = NINGUNA;
    public int frameNr;   // count of frames in the animation
    public int numcols;   // number of columns in the card
    public int numrows;   // number of rows in the card
    public int spriteWidth;  // Frame Width of sprite frame
    public int spriteHeight;  // Frame Height of sprite frame
    /**
     * Frame numbers are 1-based and inclusive on both ends, counted row by row across numcols.
     */
    public int fromF, toF;   // Frame nr  to animate
    public int wsize;          // Physical bitmap width in the screen
    public int ysize;          // Physical bitmap height in the screen
    public int velocidad;     //Expresada en pasos por segundo (vueltas por segundo en el giro)
    public int refresco = 0;    //Expresado en milisegundos
    public Boolean doRepeat = true;

    public VisualizacionAnimacion(Bitmap bitmap, int tipo, int velocidad, int spriteWidth, int spriteHeight, int numcols, int numrows, int fromF, int toF, Boolean doRepeat) {
        this.bitmap = bitmap;
        this.tipo = tipo;
        this.frameNr = numcols * numrows;
        this.numcols = numcols;
        this.numrows = numrows;
        this.fromF = fromF;
        this.toF = toF;
        this.spriteWidth = spriteWidth;
        this.spriteHeight = spriteHeight;
        this.velocidad = velocidad;
        this.refresco = 0;

        // Zero speed leaves refresco at 0, which the view treats as a still image.
        if (velocidad != 0)
            switch (tipo) {
                case ANIMACION:
                    // Integer division, so 3 steps per second gives 333 ms. Speeds above 1000 give
                    // 0.
                    this.refresco = 1000 / velocidad;
                    break;
                case GIRO:
                    //Velocidad expresada en vueltas/segundo
                    this.refresco = 1000 / (velocidad * 360 / GRADOSGIRO);
                    break;
                case VOLCADO:
                    this.refresco = 1000 / velocidad;
                    break;
                case DEFORMACION:
                default:
                    this.refresco = 0;
            }

        this.doRepeat = doRepeat;
    }

    private static final String TAG = "VisualizacionAnimacion";
}
