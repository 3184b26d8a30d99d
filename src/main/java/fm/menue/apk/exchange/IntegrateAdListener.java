/*
 * Asked by the layout to refresh the ad network view when it is picked.
 */
package fm.menue.apk.exchange;

public interface IntegrateAdListener {
  public void needFlush();
}
