/*
 * Carries the editor's outcome back to its host in two forms: an immutable ExportResult and its
 * Builder. A caller creates a Builder with the required status and sets the optional product,
 * source and result URIs and settings list. It then calls build to get the object, or toIntent to
 * get the same values as Intent extras under the EXTRA_ keys. Any field never set stays null in
 * both forms.
 */
package export;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import config.ConfigType;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;

/**
 * The result that the editor hands back to its host: how it ended, the source, the exported file
 * and a dump of the settings it ended with.
 */
public class ExportResult {
    /**
     * Intent extra keys that toIntent writes under; a receiver reads the same keys to get each
     * field back.
     */
    public static final String EXTRA_STATUS = "ly.img.android.EXPORT_STATUS";
    public static final String EXTRA_PRODUCT = "ly.img.android.EXPORT_PRODUCT";
    public static final String EXTRA_SOURCE_URI = "ly.img.android.EXPORT_SOURCE_URI";
    public static final String EXTRA_RESULT_URI = "ly.img.android.EXPORT_RESULT_URI";
    public static final String EXTRA_SETTINGS_LIST = "ly.img.android.EXPORT_SETTINGS_LIST";

    public enum Status {
        CANCELED,
        DONE_WITHOUT_EXPORT,
        EXPORT_DONE
    }

    @NonNull
    private final Status status;
    @Nullable
    private final ConfigType product;
    @Nullable
    private final Uri sourceUri;
    @Nullable
    private final Uri resultUri;
    @Nullable
    private final SettingsList settingsList;

    /**
     * Copies the builder's fields as they are at the call, so later setter calls on the builder do
     * not change a result already built; the Uri and SettingsList objects themselves are shared
     * between builder and result, not copied.
     */
    private ExportResult(Builder builder) {
        status = builder.status;
        product = builder.product;
        sourceUri = builder.sourceUri;
        resultUri = builder.resultUri;
        settingsList = builder.settingsList;
    }

    @NonNull
    public Status getStatus() {
        return status;
    }

    @Nullable
    public ConfigType getProduct() {
        return product;
    }

    @Nullable
    public Uri getSourceUri() {
        return sourceUri;
    }

    @Nullable
    public Uri getResultUri() {
        return resultUri;
    }

    @Nullable
    public SettingsList getSettingsList() {
        return settingsList;
    }

    public static class Builder {
        @NonNull
        private final Status status;
        @Nullable
        private ConfigType product;
        @Nullable
        private Uri sourceUri;
        @Nullable
        private Uri resultUri;
        @Nullable
        private SettingsList settingsList;

        /**
         * Status is the one required value and is fixed here; every other field starts as null
         * until its setter is called.
         */
        public Builder(@NonNull Status status) {
            this.status = status;
        }

        @NonNull
        public Status getStatus() {
            return status;
        }

        @Nullable
        public ConfigType getProduct() {
            return product;
        }

        public void setProduct(@Nullable ConfigType product) {
            this.product = product;
        }

        @Nullable
        public Uri getSourceUri() {
            return sourceUri;
        }

        public void setSourceUri(@Nullable Uri sourceUri) {
            this.sourceUri = sourceUri;
        }

        @Nullable
        public Uri getResultUri() {
            return resultUri;
        }

        public void setResultUri(@Nullable Uri resultUri) {
            this.resultUri = resultUri;
        }

        @Nullable
        public SettingsList getSettingsList() {
            return settingsList;
        }

        public void setSettingsList(@Nullable SettingsList settingsList) {
            this.settingsList = settingsList;
        }

        @NonNull
        public ExportResult build() {
            return new ExportResult(this);
        }

        /**
         * @return the result as the extras of an Intent, for setResult or a broadcast
         */
        @NonNull
        public Intent toIntent() {
            // Reads the builder's fields directly, so it needs no build call first. Each field is
            // put even when null, so every EXTRA_ key is present in the intent, holding null for
            // an unset field.
            Intent intent = new Intent();
            intent.putExtra(EXTRA_STATUS, status);
            intent.putExtra(EXTRA_PRODUCT, product);
            intent.putExtra(EXTRA_SOURCE_URI, sourceUri);
            intent.putExtra(EXTRA_RESULT_URI, resultUri);
            intent.putExtra(EXTRA_SETTINGS_LIST, settingsList);
            return intent;
        }
    }
}
