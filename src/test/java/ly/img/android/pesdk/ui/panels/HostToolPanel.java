/*
 * A bare tool panel that tests can open, push and leave: it inflates the main menu's layout, does
 * nothing on detach, and uses free-standing value animators for showing and exiting.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.annotation.NonNull;

import ly.img.android.R;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * A tool that a host adds to the main menu, with no content of its own.
 */
public class HostToolPanel extends AbstractToolPanel {
  public HostToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.imgly_panel_tool_main_menu;
  }

  @Override
  protected void onDetached() {
  }

  @NonNull
  @Override
  protected Animator createShowAnimator(@NonNull View view) {
    // The animator is not bound to the given view.
    return ValueAnimator.ofFloat(0f, 1f);
  }

  @NonNull
  @Override
  protected Animator createExitAnimator(@NonNull View view) {
    return ValueAnimator.ofFloat(1f, 0f);
  }
}
