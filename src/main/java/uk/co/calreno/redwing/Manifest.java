/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package uk.co.calreno.redwing;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="uk.co.calreno.redwing.gcm.permission.C2D_MESSAGE";
  }
}
