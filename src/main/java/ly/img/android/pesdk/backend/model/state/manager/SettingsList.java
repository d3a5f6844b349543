package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import config.ConfigOption;
import config.ConfigType;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.utils.ParcelTracker;
import ly.img.android.pesdk.utils.Log2;

import kotlin.reflect.KClass;
import typeutils.TypeRefs;

/**
 * Holds the state models of one {@link ConfigType}. When written to a parcel, the models are dumped into a temporary
 * file and only the file reference is parceled.
 */
public class SettingsList implements Parcelable, app.state.SettingsState, Closeable {

    /**
     * @hide
     * For debug use that each SettingsList creator get his creator stacktrace
     */
    public static boolean debugCreatorStack = false;
    /**
     * @hide
     * The creator stacktrace if debugCreatorStack is set
     */
    public String creatorStackTrace = "Set SettingsList.DEBUG_SETTINGS_LIST_CREATOR = true, to get a creator StackTrace.";
    /**
     * Tags collected by the ParcelTracker while this list was written to a parcel.
     */
    protected final HashSet<String> tags = new HashSet<String>();
    private final ConfigType type;
    /**
     * The map itself
     */
    protected Map<Class<? extends SettingsState<?>>, SettingsState<?>> settings;

    {
        if (debugCreatorStack) {
            creatorStackTrace = Log2.currentStackTrace();
        }
    }

    /**
     * Create new SettingsList
     */
    @Deprecated
    public SettingsList() {
        this(ConfigType.PESDK);
    }

    protected SettingsList(ConfigType type) {
        this.type = type;
        settings = new ConcurrentHashMap<Class<? extends SettingsState<?>>, SettingsState<?>>();
        // Of the three constructors, only this one registers the list with ImglyEventDispatcher.
        ImglyEventDispatcher.registerSettingsHolder(this);
    }

    protected SettingsList(ConfigType type, Map<Class<? extends SettingsState<?>>, SettingsState<?>> settings) {
        this.type = type;
        // The given map is used as the backing map itself.
        this.settings = settings;
    }

    /**
     * Reads fields in the order writeToParcel writes them: type, dump file, tracking flag, tag
     * count, tags, then the states from the file's bytes.
     */
    protected SettingsList(Parcel in) {
        type = (ConfigType) in.readSerializable();
        Parcel unpackedStateList = Parcel.obtain();

        // Takes the same static lock as writeToParcel, so the dump file is not read while it is
        // being written.
        sLock.lock();
        FileInputStream inStream = null;
        try {
            dumpFile = (File) in.readSerializable();

            // The flag is parceled as an int, 1 for true and 0 for false.
            tracking = in.readInt() == 1;
            int tagsCount = in.readInt();
            for (int i = 0; i < tagsCount; i++) {
                tags.add(in.readString());
            }

            // Copies the file in 16384-byte chunks until read returns -1, so a file of any length
            // ends up whole in memory before unmarshalling.
            byte[] b = new byte[16384];
            inStream = new FileInputStream(dumpFile);

            ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();

            int bytesRead;
            while ((bytesRead = inStream.read(b, 0, b.length)) != -1) {
                byteArrayOutput.write(b, 0, bytesRead);
            }

            byteArrayOutput.flush();
            byte[] file_bytes = byteArrayOutput.toByteArray();

            unpackedStateList.unmarshall(file_bytes, 0, file_bytes.length);
            // unmarshall leaves the position at the end of the data, so it must be rewound before
            // the first readInt.
            unpackedStateList.setDataPosition(0);


            int N = unpackedStateList.readInt();
            Map<Class<? extends SettingsState<?>>, SettingsState<?>> unmarshaledStateList =
                    new HashMap<Class<? extends SettingsState<?>>,
                            SettingsState<?>>(N);
            for (int i = 0; i < N; i++) {
                // An entry whose class reads back as null is skipped, so the map may hold fewer
                // than N states.
                Class state_c = (Class) unpackedStateList.readSerializable();
                if (state_c != null) {
                    Settings state = unpackedStateList.readParcelable(state_c.getClassLoader());
                    //noinspection unchecked
                    unmarshaledStateList.put(state_c, state);
                }
            }
            settings = new HashMap<Class<? extends SettingsState<?>>, SettingsState<?>>(unmarshaledStateList);
            // Every state is attached before any onCreate runs, so onCreate can look up sibling
            // states through this list.
            for (SettingsState state : unmarshaledStateList.values()) {
                state.attachToList(this);
            }
            for (SettingsState state : unmarshaledStateList.values()) {
                if (state instanceof Settings) {
                    ((Settings) state).onCreate();
                }
            }
            inStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException ignored) {
                }
            }
            // On a read error the list is left empty instead of half-filled.
            settings = new HashMap<Class<? extends SettingsState<?>>, SettingsState<?>>();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException ignored) {
                }
            }
            unpackedStateList.recycle();
            sLock.unlock();
        }


    }

    /**
     * @hide
     * This list is attached to a specific ConfigType
     *
     * @return ConfigType TYPE
     */
    @Override
    public ConfigType getSettingsGroup() {
        return type;
    }

    /**
     * @hide
     */
    @Override
    public boolean isEnabled(ConfigOption feature) {
        return type.hasFeature(feature);
    }

    /**
     * Retrieves the state model for the given type reference from this list and creates it, if it does not exist
     * yet. This method is <i>thread</i>-safe.
     *
     * @param stateTypeRef a TypeRef needed to retrieve the SettingsModel
     * @return The state model, never <i>null</i>
     */
    @Override
    public synchronized <StateClass extends SettingsState<?>>
    StateClass getState(KClass<StateClass> stateTypeRef) {
        return getOrCreateState(TypeRefs.toStateClass(stateTypeRef));
    }

    /**
     * Retrieves the AssetConfig object from this list and creates it, if it does not exist yet.
     *
     * @return The AssetConfig
     */
    public AssetConfig getAssetConfig() {
        return getSettings(AssetConfig.class);
    }

    private boolean tracking = false;

    public boolean getTracking() {
        return tracking;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    /**
     * Retrieves the settings model of the given class from this list and creates it, if it does not exist yet.
     * Throws a RuntimeException if the model can not be created.
     *
     * @param configurationClass The class of the SettingsModel that should be returned
     * @return The SettingsModel, never {@code null}
     */
    @Override
    public <StateClass extends Settings<?>> StateClass getSettings(Class<StateClass> configurationClass) {
        return getOrCreateState(configurationClass);
    }

    /**
     * Retrieves the state model of the given class from this list. If it does not exist yet, the implementation
     * class for this list's ConfigType is instantiated, added to the list and attached to it.
     * Throws a RuntimeException if the model can not be created. This method is <i>thread</i>-safe.
     *
     * @param stateClass The class of the SettingsModel that should be returned
     * @return The SettingsModel, never {@code null}
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public synchronized <StateClass extends SettingsState<?>> StateClass getOrCreateState(@NonNull Class<StateClass> stateClass) {
        // The map is keyed by the interface class, so asking by interface or by implementation
        // class returns the same instance. The implementation chosen depends on this list's
        // ConfigType.
        Class<StateClass> implementationClass = StateHandler.findImplementationClass(type, stateClass);
        Class<StateClass> interfaceClass = StateHandler.findInterfaceClass(stateClass);

        StateClass state = (StateClass) settings.get(interfaceClass);

        if (state == null) {
            try {
                Constructor<StateClass> construct;
                try {
                    // The implementation class needs a public no-argument constructor.
                    construct = implementationClass.getConstructor();
                } catch (Exception e) {
                    throw new RuntimeException("StateClass: \"" + implementationClass + "\" has no default constructor");
                }
                state = construct.newInstance();

                //noinspection unchecked
                settings.put(interfaceClass, state);
                state.attachToList(this);
                if (state instanceof Settings){
                    ((Settings) state).onCreate();
                }
            } catch (Exception e) {
                // Any failure while constructing, attaching or in onCreate surfaces as this
                // RuntimeException.
                throw new RuntimeException("Error while instance settings class", e);
            }
        }
        return state;
    }

    /**
     * Only when we forget to call release before Garbage collection
     *
     * @throws Throwable Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        if (!released) {
            // The creator stack trace is only informative if debugCreatorStack was set before this
            // list was constructed.
            Log.e("IMGLY", "Unreleased SettingsList " +
                    "detected. You need to call SettingsList.release() to release the junk files.\n" +
                    creatorStackTrace
            );
            release();
        }
        super.finalize();
    }

    /**
     * Resets the settings model of the given class, if this list holds one.
     *
     * @param classRef the settings class
     */
    @Override
    public void resetSettings(@NonNull Class<? extends Settings<?>> classRef) {
        Settings<?> settings = (Settings<?>) this.settings.get(StateHandler.findInterfaceClass(classRef));
        if (settings != null) {
            settings.reset();
        }
    }

    /**
     * Starts at 1, so the first release call that brings it to 0 does the cleanup.
     */
    private AtomicInteger refCount = new AtomicInteger(1);
    private boolean released = false;

    @Override
    public void close() {
        release();
    }

    /**
     * Call this to release a saved dumpFile.
     */
    public void release() {
        // After the cleanup has run, further calls do nothing.
        if (released) {
            return;
        }
        if (refCount.decrementAndGet() > 0) {
            return;
        }
        released = true;

        sLock.lock();
        try {
            // Tags are released under the static lock because ParcelTracker is also used under it
            // while parceling.
            ParcelTracker.releaseTags(tags);
            tags.clear();
        } finally {
            sLock.unlock();
        }

        try {
            if (dumpFile != null) {
                dumpFile.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * One fair lock shared by all lists, serializing dump-file reads and writes and tag tracking
     * across instances.
     */
    protected static final Lock sLock = new ReentrantLock(true);
    private File dumpFile = null;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        sLock.lock();
        Parcel stateList = Parcel.obtain();

        HashSet<String> tags = new HashSet<String>();
        // While tracking is set, ParcelTracker collects into this local set the tags produced
        // while the states are parceled.
        if (tracking) {
            ParcelTracker.setTrackingTags(tags);
        }

        try {
            dest.writeSerializable(type);
            int N = settings.size();
            stateList.writeInt(N);

            for (Map.Entry<Class<? extends SettingsState<?>>, SettingsState<?>> entry : settings.entrySet()) {
                // Only Settings values with a non-null key are written, each as class then
                // parcelable, the pair the reading constructor expects.
                if (entry.getValue() instanceof Settings && entry.getKey() != null) {
                    stateList.writeSerializable(entry.getKey());
                    stateList.writeParcelable((Parcelable) entry.getValue(), flags);
                }
            }
            byte[] a = stateList.marshall();
            try {
                // Only the File reference goes into dest, so dest stays small however large the
                // states are. The file is also deleted when the JVM exits if release never runs.
                File dumpFile = File.createTempFile("settingsFile","dump");
                dumpFile.deleteOnExit();
                OutputStream out = new BufferedOutputStream(new FileOutputStream(dumpFile));

                out.write(a);
                out.close();

                // The order of these writes must stay in step with the reading constructor.
                dest.writeSerializable(dumpFile);
                dest.writeInt(tracking ? 1: 0);
                dest.writeInt(tags.size());
                for (String tag : tags) {
                    dest.writeString(tag);
                }

            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } finally {
            // Tracking is cleared in finally, so later parceling elsewhere does not add tags to
            // this set even after an exception.
            ParcelTracker.setTrackingTags(null);
            sLock.unlock();
            stateList.recycle();
        }

    }

    public static final Parcelable.Creator<SettingsList> CREATOR = new Parcelable.Creator<SettingsList>() {
        public SettingsList createFromParcel(Parcel in) {
            return new SettingsList(in);
        }

        public SettingsList[] newArray(int size) {
            return new SettingsList[size];
        }
    };
}
