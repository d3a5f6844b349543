package ly.img.android.pesdk.backend.views;

import android.app.Activity;
import android.content.ContextWrapper;

import app.state.StateHandlerProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/** A context of the editor: it holds the state handler that the editor's views look for. */
public class EditorContext extends ContextWrapper implements StateHandlerProvider {
  private final StateHandler stateHandler;

  public EditorContext(Activity activity, StateHandler stateHandler) {
    super(activity);
    this.stateHandler = stateHandler;
  }

  @Override
  public StateHandler getStateHandler() {
    return stateHandler;
  }
}
