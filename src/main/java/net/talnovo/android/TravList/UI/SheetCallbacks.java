/*
 * Hooks a sheet reports to its host: shown, visibility changes and slide offsets.
 */
package net.talnovo.android.TravList.UI;

public interface SheetCallbacks {
  void onShown();
  void onVisibilityChanged(boolean isVisible);
  void onOffsetChanged(float slideOffset);
  void onSlide(float slideOffset);
}
