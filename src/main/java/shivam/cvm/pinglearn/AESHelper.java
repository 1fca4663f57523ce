/*
 * Declares an empty public class with no fields or methods.
 */
package shivam.cvm.pinglearn;

public class AESHelper {

}
