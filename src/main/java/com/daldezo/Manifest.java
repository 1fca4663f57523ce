/*
 * Declares a string constant for a permission name, nested in a permission class.
 */
package com.daldezo;

public final class Manifest {

  public static final class permission {

    public static final String C2D_MESSAGE = "com.pinglearn.permission.C2D_MESSAGE";
  }
}
