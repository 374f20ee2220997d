/*
 * Draws a square Wi-Fi graph sized by the smaller screen dimension. It draws a grid of
 * sixteenth-size cells with channel numbers along the bottom and dBm labels at the right, then one
 * green triangle for each occupied slot, with the apex height given by the signal level. Layout
 * sizes are computed in the constructor and again on every draw from MainActivity's screen size.
 * The slot arrays are read under the MainActivity class lock that the scan task also holds while
 * writing them.
 */
package biz.zalrilin.wifitestapplication;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WiFiGraphView extends View {

    private final int paintColor = Color.BLACK;
    private Paint drawPaint;
    public int strokeSize;
    public int textSize; // text size
    public int cellSize; // graph cell size
    public int gridSize;

    public int offsetY; // vertical offset

    public WiFiGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        if (MainActivity.screenWidth < MainActivity.screenHeight) {
            gridSize = MainActivity.screenWidth;
        } else {
            gridSize = MainActivity.screenHeight;
        }

        // For a 1080-pixel portrait screen this gives gridSize 1080 and cellSize 67 after integer
        // division, so offsetY is 268, textSize 33 and strokeSize 4.
        cellSize = gridSize / 16; // 16 cells across the grid

        offsetY = cellSize * 4; // 4 cells up

        textSize = cellSize / 2; // half a cell high

        strokeSize = textSize / 8; // this is for lines and text.

        setupPaint();

    }

    // Setup paint with color and stroke styles
    private void setupPaint() {
        drawPaint = new Paint();
        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(strokeSize);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);

        drawPaint.setTextSize(textSize);
    }

    @Override
    public void onDraw(Canvas myWiFiGraphCanvas) {

        if (MainActivity.screenWidth < MainActivity.screenHeight) {
            gridSize = MainActivity.screenWidth;
        } else {
            gridSize = MainActivity.screenHeight;
        }
        cellSize = gridSize / 16; // 16 cells across the grid

        offsetY = cellSize * 4; // 4 cells up

        textSize = cellSize / 2; // half a cell high

        strokeSize = textSize / 8; // this is for lines and text.

        drawPaint.setColor(Color.BLACK);
        // FILL stays in effect for everything drawn afterwards, so the yellow apex circles come
        // out solid rather than as rings.
        drawPaint.setStyle(Paint.Style.FILL);
        myWiFiGraphCanvas.drawRect(0, 0, 100, 100, drawPaint);

        drawPaint.setStrokeWidth(strokeSize);
        drawPaint.setColor(Color.DKGRAY);
        // draw dark gray background rect
        myWiFiGraphCanvas.drawRect(0, 0, gridSize, gridSize - cellSize * 2, drawPaint);
        // draw a  grid
        drawPaint.setColor(Color.BLACK);
        int i = 0, j = 0;
        // i steps through x positions one cell at a time while j advances by the same amount in y.
        // Each pass therefore draws one vertical line, at most one horizontal line, and the labels
        // for that column and row.
        for (; i < gridSize - cellSize; i = i + cellSize) {
            // vertical lines
            myWiFiGraphCanvas.drawLine(
                    i, // startX
                    0, // startY
                    i, //stopX
                    gridSize - cellSize * 4, // stopY
                    drawPaint);
            // horizontal lines
            if (i < gridSize - cellSize * 4) {
                myWiFiGraphCanvas.drawLine(
                        0, // startX
                        j, // startY
                        gridSize - cellSize, //stopX
                        j, // stopY
                        drawPaint);
            }
            //text
            drawPaint.setColor(Color.YELLOW);
            // Only channels 1 to 14 get a label under their line; column 0 and columns from 15 on
            // stay blank.
            if (i / cellSize > 0 && i / cellSize < 15) {
                myWiFiGraphCanvas.drawText(Integer.toString(i / cellSize),
                        i - cellSize / 4,
                        gridSize - cellSize * 3, drawPaint
                );
            }
            // Row k is labelled -10k dBm, so row 0 reads 0 and row 11 reads -110. Rows 12 and
            // beyond would read -120 or lower and get no label.
            if (j / cellSize * -10  > -120) {
                myWiFiGraphCanvas.drawText(Integer.toString(j / cellSize * -10),
                        gridSize - cellSize, j, drawPaint);
            }

            drawPaint.setTextSize(textSize);
            myWiFiGraphCanvas.drawText("CHANNEL",
                    cellSize,
                    gridSize - cellSize * 2 - cellSize / 5,
                    drawPaint);
            myWiFiGraphCanvas.drawText("dBm",
                    gridSize - cellSize * 3,
                    cellSize,
                    drawPaint);

            // border lines
            drawPaint.setColor(Color.WHITE);
            // The white lines at row 12 and column 15 mark the bottom and right edges of the
            // plotting area.
            myWiFiGraphCanvas.drawLine(
                    0, // startX
                    cellSize * 12, // startY
                    cellSize * 15, //stopX
                    cellSize * 12, // stopY
                    drawPaint);
            myWiFiGraphCanvas.drawLine(
                    cellSize * 15, // startX
                    0, // startY
                    cellSize * 15, //stopX
                    cellSize * 12, // stopY
                    drawPaint);

            j = j + cellSize;
            drawPaint.setColor(Color.BLACK);
        }


        drawPaint.setColor(Color.GREEN);
        // ScanWiFiTask refills the slots on the timer thread under the same lock.
        synchronized (MainActivity.class) {
            // A channel value of 0 or -1 marks an empty slot, which is skipped.
            for (int z = 0; z < MainActivity.arraySize; z++) {
                if (MainActivity.wiFiChannels[z] != 0 && MainActivity.wiFiChannels[z] != -1) {
                    //Left Edge
                    drawPaint.setColor(Color.GREEN);
                    // Each network is drawn as a triangle. Its base runs half a cell either side
                    // of the channel's x position at gridSize - offsetY, and its apex sits at y =
                    // level * -cellSize / 10. For example, -60 dBm with cellSize 67 gives y = 402,
                    // exactly six cells down, level with the -60 label.
                    myWiFiGraphCanvas.drawLine(
                            MainActivity.wiFiChannels[z] * cellSize - cellSize / 2, // startX
                            gridSize - offsetY, // startY
                            MainActivity.wiFiChannels[z] * cellSize, //stopX
                            MainActivity.wiFiLevels[z] * (-cellSize) / 10, // stopY
                            drawPaint);
                    // right edge
                    drawPaint.setColor(Color.GREEN);
                    myWiFiGraphCanvas.drawLine(
                            MainActivity.wiFiChannels[z] * cellSize + cellSize / 2, // startX
                            gridSize - offsetY, // startY
                            MainActivity.wiFiChannels[z] * cellSize, //stopX
                            MainActivity.wiFiLevels[z] * (-cellSize) / 10, // stopY
                            drawPaint);
                    // very top
                    drawPaint.setColor(Color.YELLOW);
                    myWiFiGraphCanvas.drawCircle(
                            MainActivity.wiFiChannels[z] * cellSize,  // cx
                            MainActivity.wiFiLevels[z] * (-cellSize) / 10, // cy
                            4, // radius
                            drawPaint);
                    // The SSID text starts at the apex point and uses the yellow set for the
                    // circle.
                    if (MainActivity.showSSID) {
                        // SSID at the very top
                        myWiFiGraphCanvas.drawText(MainActivity.wiFiNames[z],
                                MainActivity.wiFiChannels[z] * cellSize,
                                MainActivity.wiFiLevels[z] * (-cellSize) / 10,
                                drawPaint);
                    }
                }
            }
        }
    }
}
