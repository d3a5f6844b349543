package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import config.ConfigOption;
import config.ConfigType;
import ly.img.android.pesdk.utils.WeakCallSet;
import parceling.StateParcelHelper;

import app.state.StateChangeListener;
import kotlin.reflect.KClass;
import typeutils.TypeRefs;

/**
 * Base class of the state models that are held by a {@link SettingsList} or a {@link StateHandler}.
 */
public abstract class SettingsState<EventEnum extends Enum<?>> {

    private boolean attached = false;
    protected boolean initializedFromList = false;

    /**
     * The owner is only held weakly and is never written to the parcel.
     */
    @NonNull
    private WeakReference<app.state.SettingsState> owner = new WeakReference<app.state.SettingsState>(null);
    private CallbackSet callbacks = new CallbackSet();

    /**
     * Stays UNKNOWN until the state is attached or read from a parcel. Until then getConfigType
     * asks the owner, which needs an owner to be present.
     */
    private ConfigType configType = ConfigType.UNKNOWN;

    public SettingsState() {
    }

    public final ConfigType getConfigType() {
        return configType != ConfigType.UNKNOWN ? configType : getOwner().getSettingsGroup();
    }

    @Deprecated
    public SettingsState(Class<? extends Enum> EventClassType) {
    }

    /**
     * Restores the model from the given parcel, if there is one.
     *
     * @param in the parcel
     */
    protected SettingsState(Parcel in) {
        // A null parcel leaves the state with its defaults.
        if (in != null) {
            // Fields are read before configType, the same order writeToParcel uses.
            StateParcelHelper.readFromParcel(getClass(), in);
            configType = (ConfigType) in.readSerializable();
        }
    }

    protected final boolean supports(ConfigOption feature) {
        return getConfigType().hasFeature(feature);
    }

    protected void onAttached() { }

    protected void onReady() { }

    public boolean isFrozen() {
        return false;
    }

    /**
     * Add a listener to this model that is notified about state change events
     *
     * @param listener the StateChangeListener
     */
    public synchronized void addCallback(StateChangeListener listener) {
        if (isFrozen()) {
            Log.w("Settings", getClass().getName() + " Object is frozen and can not have an callback");
            return;
        }
        callbacks.addCallback(listener);
    }

    /**
     * Notifies about the event without dispatching it immediately
     */
    protected void markChanged(String event) {
        // Same dispatch as notifyChanged, but not immediate.
        notifyChanged(event, false);
    }

    /**
     * Dispatches the event to the StateHandler and to the callbacks, if this model is attached to a StateHandler
     */
    protected void notifyChanged(String event, boolean immediate) {
        if (isFrozen()) {
            return;
        }

        // Events reach the StateHandler and the callbacks only when the owner is a StateHandler. A
        // state owned by a SettingsList notifies nobody.
        StateHandler stateHandler = getStateHandler();
        if (stateHandler != null) {
            stateHandler.dispatchEvent(event, immediate);
            callbacks.dispatchChange(event);
        }

    }

    /**
     * @return the owner if it is a StateHandler, otherwise {@code null}
     */
    public StateHandler getStateHandler() {
        app.state.SettingsState stateHandler = getOwner();
        return stateHandler instanceof StateHandler ? (StateHandler) stateHandler : null;
    }

    protected app.state.SettingsState getOwner() {
        return owner.get();
    }

    /**
     * Use this to get a reference to a other {@code SettingsState} of the same owner
     *
     * @param stateTypeRef the stateTypeRef class
     * @param <StateClass> the class
     * @return the SettingsModel
     * @see TypeRefs
     */
    public <StateClass extends SettingsState<?>> StateClass getState(@NonNull KClass<StateClass> stateTypeRef) {
        return getState(TypeRefs.toStateClass(stateTypeRef));
    }

    /**
     * Use this to get a reference to a other {@link SettingsState} of the same owner
     *
     * @param stateClass the stateClass class
     * @param <StateClass> the class
     * @return the SettingsModel
     */
    @NonNull
    public <StateClass extends SettingsState<?>> StateClass getState(@NonNull Class<StateClass> stateClass) {
        app.state.SettingsState stateHandler = owner.get();

        // Lookup order: a StateHandler owner, then getSettings for Settings classes, then a
        // SettingsList owner. Only if none apply is a fresh instance built.
        if (stateHandler == null && (!attached || Settings.class.isAssignableFrom(stateClass))) {
            throw new UnattachedStateException();
        } else if (stateHandler instanceof StateHandler) {
            return ((StateHandler) stateHandler).getStateModel(stateClass);
        } else if (Settings.class.isAssignableFrom(stateClass)) {
            return (StateClass) stateHandler.getSettings((Class) stateClass);
        } else if (stateHandler instanceof SettingsList) {
            return ((SettingsList) stateHandler).getOrCreateState(stateClass);
        } else {
            try {
                // This instance is stored nowhere, so each call returns a new one. It needs an
                // accessible no-argument constructor.
                return stateClass.newInstance();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public SettingsState<?> findState(@NonNull String stateClass) {
        app.state.SettingsState stateHandler = owner.get();

        if (stateHandler instanceof StateHandler) {
            return ((StateHandler) stateHandler).getStateModelByName(stateClass);
        } else {
            // Without a StateHandler owner, every call returns a new, unstored instance of the
            // named class.
            if (attached) {
                try {
                    return ((Class<SettingsState<?>>) Class.forName(stateClass)).newInstance();
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            } else {
                throw new UnattachedStateException();
            }
        }
    }

    /**
     * Check if the owner has this settings class
     *
     * @param classRef the stateClass class
     */
    protected boolean hasState(@NonNull Class<? extends Settings<?>> classRef) {
        app.state.SettingsState stateHandler = owner.get();

        if (stateHandler == null && !attached) {
            throw new UnattachedStateException();
        } else if (stateHandler instanceof StateHandler) {
            return ((StateHandler) stateHandler).hasStateModel(classRef);
        }
        // Returns false for any owner that is not a StateHandler, even a SettingsList that holds
        // the class.
        return false;
    }

    /**
     * Check if the owner has this settings classname
     *
     * @param className the stateClass class name
     */
    protected boolean hasStateByName(@NonNull String className) {
        app.state.SettingsState stateHandler = owner.get();

        if (stateHandler == null && !attached) {
            throw new UnattachedStateException();
        } else if (stateHandler instanceof StateHandler) {
            return ((StateHandler) stateHandler).hasStateModelByName(className);
        }
        return false;
    }

    /**
     * @return true if the owner is a StateHandler
     */
    protected boolean isAttached() {
        // A state owned by a SettingsList is neither attached by this test nor detached by
        // isDetached.
        return getOwner() instanceof StateHandler;
    }

    /**
     * @return true if there is no owner
     */
    public boolean isDetached() {
        return owner.get() == null;
    }

    /**
     * Attaches this model to the given StateHandler and registers it there
     *
     * @param stateHandler the new owner
     */
    protected void attachToHandler(@NonNull StateHandler stateHandler) {
        ConfigType oldType = configType;
        configType = stateHandler.getSettingsGroup();
        // A state belongs to one ConfigType. Attaching it to a holder of another group throws,
        // after configType has already been overwritten.
        if (oldType != ConfigType.UNKNOWN && configType != oldType) {
            throw new IllegalArgumentException("Mixed Settings, found " + oldType +
                    " Settings in " + configType + " config");
        }
        // The owner is held weakly, so this state does not keep its handler alive.
        this.owner = new WeakReference<app.state.SettingsState>(stateHandler);
        attached = true;
        // The hooks run before registerState, so onAttached and onReady cannot rely on being
        // registered yet.
        onAttached();
        onReady();
        stateHandler.registerState(this);
    }

    protected void attachToList(@NonNull app.state.SettingsState settingsList) {
        ConfigType oldType = configType;
        configType = settingsList.getSettingsGroup();
        if (oldType != ConfigType.UNKNOWN && configType != oldType) {
            throw new IllegalArgumentException("Mixed Settings, found " + oldType +
                    " Settings in " + configType + " config");
        }
        // Marks states whose owner came from a SettingsList rather than a StateHandler.
        initializedFromList = true;
        this.owner = new WeakReference<app.state.SettingsState>(settingsList);
        attached = true;
        onAttached();
        onReady();
    }

    /**
     * Moves this model to the given StateHandler and unregisters it from a previous one
     *
     * @param stateHandler the new owner
     */
    protected void reattach(StateHandler stateHandler) {
        app.state.SettingsState owner = this.owner.get();
        // Unregisters only from a previous, different StateHandler. Re-attaching to the same
        // handler keeps its registration.
        if (owner instanceof StateHandler && owner != stateHandler) {
            ((StateHandler) owner).unregisterState(this);
        }
        // Only swaps the owner and clears attached. No hooks run and registerState is not called
        // here.
        attached = false;
        this.owner = new WeakReference<app.state.SettingsState>(stateHandler);
    }

    /**
     * Remove a listener from this model
     *
     * @param listener the StateChangeListener
     */
    public synchronized void removeCallback(StateChangeListener listener) {
        // Unlike addCallback, which logs and ignores on a frozen state, removal on a frozen state
        // throws.
        if (isFrozen()) {
            throw new RuntimeException(getClass().getName() + " is frozen and can not have an callback");
        }
        callbacks.remove(listener);
    }

    public void writeToParcel(Parcel dest, int flags) {
        StateParcelHelper.writeToParcel(getClass(), dest);
        dest.writeSerializable(configType);
    }

    private static final class CallbackSet extends WeakCallSet<StateChangeListener> {

        /**
         * Passes the event to every registered listener
         *
         * @param eventName the event
         */
        public void dispatchChange(String eventName) {
            Iterator<StateChangeListener> iterator = iterator();
            while (iterator.hasNext()) {
                StateChangeListener listener = iterator.next();
                listener.onStateChangeEvent(eventName);
            }
        }
    }

    @Deprecated
    public static class DetachedStateException extends RuntimeException {
        DetachedStateException() {
            super("This stateClass model must be attached to a StateHandler before you can call this action");
        }
    }

    /**
     * Extends the deprecated type so that code catching DetachedStateException still catches this
     * one.
     */
    public static class UnattachedStateException extends DetachedStateException {
    }
}
