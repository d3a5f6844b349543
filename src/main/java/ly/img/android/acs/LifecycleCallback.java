/*
 * Abstract pair of hooks, prepare and finish, that subclasses implement with no arguments.
 */
package ly.img.android.acs;

public abstract class LifecycleCallback {

  public abstract void prepare();

  public abstract void finish();
}
