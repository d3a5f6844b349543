package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import state.Revertible;

/**
 * Base class of the settings models: the parcelable, revertible state models that a
 * {@link SettingsList} carries from the host into the editor.
 *
 * @param <E> the event type
 */
public abstract class Settings<E extends Enum<?>> extends SettingsState<E> implements Parcelable, Cloneable {

    public Settings() {
        super();
    }

    protected Settings(Parcel in) {
        super(in);
    }

    /**
     * Called once the model is in its list, after all models of a parcel were attached.
     */
    protected void onCreate() {
    }

    /**
     * @return the model of the given class of the same owner
     */
    public <StateClass extends SettingsState<?>> StateClass getStateModel(Class<StateClass> stateClass) {
        return getState(stateClass);
    }

    /**
     * Dispatches the event at once.
     */
    protected void dispatchEvent(String event) {
        notifyChanged(event, true);
    }

    /**
     * Resets the model to its defaults.
     */
    public void reset() {
        restoreDefaults();
        onReset();
    }

    protected void restoreDefaults() {
    }

    protected void onReset() {
    }

    /**
     * Called when the model took back a saved state (an undo, a redo, a tool's cancel): the model
     * drops what it derived from its former values.
     */
    protected void onSaveState(SaveState saveState) {
    }

    /**
     * Calls {@link #onSaveState(SaveState)} and dispatches "&lt;model class&gt;.STATE_REVERTED".
     */
    protected void onSaveState() {
        onSaveState(new SaveState());
        dispatchEvent(getClass().getSimpleName() + ".STATE_REVERTED");
    }

    /**
     * @return true if a value differs from its default
     */
    public boolean isDirty() {
        return false;
    }

    /**
     * @return true if the model holds changes that an export must render
     */
    public boolean hasChanges() {
        return isDirty();
    }

    /**
     * @return false if the history must not save or restore this model
     */
    public boolean isRevertible() {
        return true;
    }

    public boolean isHistoryEnabled() {
        return isRevertible();
    }

    public boolean isPersistable() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Saves and restores the values of settings properties for the history, per {@link RevertStrategy}.
     */
    public static class SaveState {

        private SaveState() {
        }

        /**
         * @return the saved form of the value, or {@link SettingsDump.Unset} where the strategy keeps none
         */
        public static Object save(Object value, RevertStrategy strategy) {
            switch (strategy) {
                case NONE:
                    return SettingsDump.Unset.INSTANCE;
                case CLONE_REVERT:
                    return copy(value);
                case SETTINGS_LIST_REVERT: {
                    ArrayList<ListItem> items = new ArrayList<>();
                    for (Object item : (List<?>) value) {
                        items.add(new ListItem((Settings<?>) item));
                    }
                    return items;
                }
                case REVERTIBLE_INTERFACE:
                    return value instanceof Revertible ? ((Revertible) value).createSavedState() : null;
                default:
                    return value;
            }
        }

        /**
         * @return the value to set from a saved form
         */
        @SuppressWarnings("unchecked")
        public static <T> T restore(Object savedState, RevertStrategy strategy) {
            if (strategy == RevertStrategy.CLONE_REVERT) {
                // The saved copy stays untouched, so it can be restored again.
                return (T) copy(savedState);
            }
            return (T) savedState;
        }

        /**
         * Parcelable values are copied through a parcel, others are immutable and kept.
         */
        private static Object copy(Object value) {
            if (!(value instanceof Parcelable)) {
                return value;
            }
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeValue(value);
                parcel.setDataPosition(0);
                return parcel.readValue(value.getClass().getClassLoader());
            } finally {
                parcel.recycle();
            }
        }

        /**
         * One settings model of a saved list, with the dump of its values.
         */
        public static class ListItem {
            private final Settings<?> layerSettings;
            private final Object[] dump;

            ListItem(Settings<?> layerSettings) {
                this.layerSettings = layerSettings;
                this.dump = layerSettings instanceof ImglySettings ? ((ImglySettings) layerSettings).toDumpArray() : null;
            }

            public Settings<?> getLayerSettings() {
                return layerSettings;
            }

            /**
             * Sets the saved values back into the model.
             */
            public void restore() {
                if (dump != null) {
                    ((ImglySettings) layerSettings).differsFrom(dump);
                }
            }
        }
    }
}
