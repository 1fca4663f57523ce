/*
 * Plain holder for one drawn point: its coordinates, paint colour, stroke and a shape code.
 */
package shivam.cvm.pinglearn;

public class MyPoints {
    float x,y;
    int paintColor, paintStroke;
    int shape;
}
